/*
 * Session for the text server whose events reach listeners on the main thread. Errors and closes
 * post notifiers that clear the server's running flag and call onClose, and a check message posts
 * OpenNotifier. Every incoming message marks the session connected and stores its frame on the
 * server, where TextSender reuses it to carry outgoing text.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

class TextSession extends SocketSession {

	final TextServer owner;
	boolean connected = false;
	
	public TextSession(TextServer owner, HttpRequest request) {
		super(request);
		this.owner = owner;
	}

	@Override
	protected void onException(IOException exception) {
		// A Handler on the main Looper, so listeners never run on the socket thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ErrorNotifier(this));
	}

	@Override
	protected void onClose(CloseStatus status, String reason, boolean initiatedByRemote) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new DisconnectNotifier(this));
	}

	@Override
	public synchronized void sendFrame(SocketFrame frame) throws IOException { 
		super.sendFrame(frame);
	}

	@Override
	protected void onControlFrame(SocketFrame frame) {
	}

	@Override
	protected void onMessage(SocketFrame frame) {
		// Any message sets connected, while listeners get onOpen only for check.
		connected = true;
		// The payload is unmasked before its text is read and before the frame is stored for
		// reuse.
		frame.unmask();
		owner.frame = frame;
		String body = frame.getText();
		// A "check" message from the client marks the channel as open
		if (body.equals("check")) {
			// Each check posts another OpenNotifier, so repeated checks repeat onOpen.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new OpenNotifier(this)); 
		}
	} 
	
}
