/*
 * Posted to the main thread by TextSession on close: it clears the TextServer's running flag and
 * calls each listener's onClose.
 */
package unnamed;

import java.util.ArrayList;

class DisconnectNotifier implements Runnable {
	
	final TextSession session;
	
	DisconnectNotifier(final TextSession session) {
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
