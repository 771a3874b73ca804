/*
 * Adapts NanoWSD's WebSocket callbacks to the app's types: frames arrive wrapped as SocketFrame,
 * close codes become CloseStatus by name, and pongs go to onControlFrame.
 */
package unnamed;

import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocketFrame;
import fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode;

import java.io.IOException;

/**
 * One WebSocket connection (NanoWSD's WebSocket), seen through SocketFrame and CloseStatus.
 */
public abstract class SocketSession extends NanoWSD.WebSocket {

	public SocketSession(HttpRequest request) {
		// The request must be an ActionRequest, whose session the socket is built on; anything
		// else throws ClassCastException.
		super(((ActionRequest) request).session);
	}

	protected abstract void onClose(CloseStatus status, String reason, boolean initiatedByRemote);

	protected abstract void onControlFrame(SocketFrame frame);

	protected abstract void onMessage(SocketFrame frame);

	@Override
	protected void onOpen() {
	}

	@Override
	protected void onClose(CloseCode code, String reason, boolean initiatedByRemote) {
		// A null code passes on as a null status.
		onClose(code == null ? null : CloseStatus.valueOf(code.name()), reason, initiatedByRemote);
	}

	@Override
	protected void onMessage(WebSocketFrame frame) {
		onMessage(new SocketFrame(frame));
	}

	@Override
	protected void onPong(WebSocketFrame frame) {
		onControlFrame(new SocketFrame(frame));
	}

	/**
	 * Synchronized, so frames sent from several threads do not interleave on the stream.
	 */
	public synchronized void sendFrame(SocketFrame frame) throws IOException {
		super.sendFrame(frame);
	}

	public void close(CloseStatus status, String reason) throws IOException {
		close(CloseCode.valueOf(status.name()), reason, false);
	}

}
