/*
 * Posted to the main thread when a check message arrives: it sets the TextServer's running flag
 * and calls each listener's onOpen.
 */
package unnamed;

import java.util.ArrayList;

class OpenNotifier implements Runnable {
	
	final TextSession session;
	
	OpenNotifier(final TextSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		session.owner.running = true;
		for (TextListener listener : (ArrayList<TextListener>) session.owner.listeners) {
			listener.onOpen();
		} 
	}
	
}
