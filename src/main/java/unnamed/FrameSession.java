package unnamed;

import java.io.IOException;
import java.util.ArrayList;

class FrameSession extends SocketSession {

	final FrameServer owner;

	public FrameSession(FrameServer owner, HttpRequest request) {
		super(request);
		this.owner = owner;
		// Listeners hear onOpen during construction, before the server returns the session.
		for (FrameListener listener : (ArrayList<FrameListener>) owner.listeners) {
			listener.onOpen();
		}
	}

	@Override
	protected void onException(IOException exception) {
		try {
			// Any I/O error closes this session with InternalServerError and the exception message.
			this.close(CloseStatus.InternalServerError,
					exception.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onClose(CloseStatus status, String reason, boolean initiatedByRemote) {
		// With running and session cleared, senders return false until a new session opens.
		owner.running = false;
		owner.session = null;
		// A copy: a listener may remove itself when it hears of the close.
		for (FrameListener listener : new ArrayList<FrameListener>(owner.listeners)) {
			listener.onClose();
		}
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
		// Each message is handed to all listeners as text.
		String body = frame.getText();
		for (FrameListener listener : (ArrayList<FrameListener>) owner.listeners) {
			listener.onMessage(body);
		}

	}

}
