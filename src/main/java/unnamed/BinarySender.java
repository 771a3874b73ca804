/*
 * Sends text or a byte range to the server's current session, and returns false when there is no
 * usable session or the send fails.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.util.Arrays;

public class BinarySender {

	final BinaryServer server;
	
	public BinarySender(BinaryServer server) {
		this.server = server;
	}
	
	public boolean sendText(String text) {
		if (server.session != null) {
			try {
				server.session.send(text);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return false;
	}
	
	public boolean sendBytes(byte[] buffer, int length) {
		// The first length bytes go into the server's shared 512 KiB buffer and are then sent as a
		// fresh copy. length must not exceed that capacity or buffer.length.
		boolean result = true;
		// The buffer is shared by all senders of the server; the session may close meanwhile.
		synchronized (server.buffer) {
			// The session is read into a local under the lock, so a close that nulls
			// server.session mid-call cannot turn into a null dereference below.
			BinarySession session = server.session;
			if (server.running) { 
				((Buffer) server.buffer).clear();	
				server.buffer.put(buffer, 0, length);
				((Buffer) server.buffer).flip();
			}
			if (server.running && session != null) {
				try {
					session.send(Arrays.copyOf(server.buffer.array(), length));
				} catch (IOException e) { 
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}
	
}
