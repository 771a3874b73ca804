/*
 * Socket server that holds one current FrameSession, a listener list and a byte buffer shared by
 * every FrameSender it creates. The session resets session and running when it closes.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FrameServer extends SocketServer {
	
	FrameSession session;
	public boolean running = false;
	ByteBuffer buffer = ByteBuffer.allocate(1024*512);
	ArrayList listeners = new ArrayList();
	
	public FrameServer(int port) {
		super(port);
	}

	@Override
	public SocketSession openSession(HttpRequest request) {
		// Each new session replaces the previous reference and marks the server running. The
		// FrameSession constructor has already called onOpen on the listeners.
		session = new FrameSession(this, request);
		running = true;
		return session;
	}
	
	public void addListener(FrameListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(FrameListener listener) {
		listeners.remove(listener);
	}
	
	public FrameSender createSender() {
		return new FrameSender(this);
	}
	
}
