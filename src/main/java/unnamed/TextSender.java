package unnamed;

import java.io.IOException;

public class TextSender {

	final TextServer server;
	
	public TextSender(TextServer server) {
		this.server = server;
	}
	
	public boolean sendText(String text) {
		boolean result = false;
		// connected is set by onMessage just before it stores server.frame, and senders share
		// that frame, so one sends at a time.
		synchronized (server) {
			if (server.session != null && server.session.connected && server.frame != null) {
				try {
					server.frame.setText(text);
					server.session.sendFrame(server.frame);
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
		return result;
	}
	
}
