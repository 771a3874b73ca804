/*
 * Socket server that holds one current BinarySession, a listener list and a byte buffer shared by
 * every sender it creates. The session tells the listeners about events and resets session and
 * running on close.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BinaryServer extends SocketServer {
	
	BinarySession session;
	public boolean running = false;
	ByteBuffer buffer = ByteBuffer.allocate(512*1024);
	ArrayList listeners = new ArrayList();
	
	public BinaryServer(int port) {
		super(port);
	}

	@Override
	public SocketSession openSession(HttpRequest request) {
		// Each new session replaces the previous reference and marks the server running. By this
		// point the BinarySession constructor has already called onOpen on the listeners.
		session = new BinarySession(this, request);
		running = true;
		return session;
	}
	
	public void addListener(BinaryListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(BinaryListener listener) {
		listeners.remove(listener);
	}
	
	public BinarySender createSender() {
		return new BinarySender(this);
	}
	
}
