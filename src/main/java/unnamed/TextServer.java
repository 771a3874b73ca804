package unnamed;

import java.util.ArrayList;

/**
 * Keeps only the latest session, plus the last received frame that TextSender reuses to send.
 */
public class TextServer extends SocketServer {

	TextSession session;
	SocketFrame frame;
	ArrayList listeners = new ArrayList();
	public boolean running;
	/** Set when the user admits a browser, cleared when the link is closed or switched. */
	public boolean authorized;
	
	public TextServer(int port) {
		super(port);
	}

	@Override
	public SocketSession openSession(HttpRequest request) {
		// Each new connection replaces the previous session.
		session = new TextSession(this, request);
		return session;
	}
	
	public void addListener(TextListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(TextListener listener) {
		listeners.remove(listener);
	}
	
	public TextSender createSender() {
		return new TextSender(this);
	}
	
}
