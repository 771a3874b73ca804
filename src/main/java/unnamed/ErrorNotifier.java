/*
 * Posted to the main thread by TextSession on an I/O error: it clears the server's running flag
 * and calls each listener's onClose.
 */
package unnamed;

import java.util.ArrayList;

class ErrorNotifier implements Runnable {
	
	final TextSession session;
	
	ErrorNotifier(final TextSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		session.owner.running = false;
		for (TextListener listener : (ArrayList<TextListener>) session.owner.listeners) {
			listener.onClose();
		}
	}
	
}
