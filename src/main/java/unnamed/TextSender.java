package unnamed;

import java.io.IOException;

public class TextSender {

	final TextServer server;
	
	public TextSender(TextServer server) {
		this.server = server;
	}
	
	public boolean sendText(String text) {
		boolean result = false;
		// connected is set by onMessage just before it stores server.socket, and senders share
		// that frame, so one sends at a time.
		synchronized (server) {
			if (server.session != null && server.session.connected && server.socket != null) {
				try {
					server.socket.setText(text);
					server.session.sendFrame(server.socket);
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
		return result;
	}
	
}
