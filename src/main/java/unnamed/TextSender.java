package unnamed;

import java.io.IOException;

public class TextSender {

	final TextServer server;
	
	public TextSender(TextServer server) {
		this.server = server;
	}
	
	public boolean sendText(String text) {
		boolean result = false;
 		// connected is set only by onMessage, which also stores server.socket, so the frame is
 		// present here.
 		if (server.session != null && server.session.connected) {
			try {
				server.socket.setText(text);
				server.session.sendFrame(server.socket);
 				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return result;
	}
	
}
