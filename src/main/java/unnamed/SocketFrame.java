/*
 * Exposes NanoWSD's protected frame setters and text payload accessors to the session code.
 */
package unnamed;

import fi.iki.elonen.NanoWSD.WebSocketFrame;

import java.io.IOException;

/**
 * A WebSocket frame (NanoWSD's). A received frame can be sent back with new text once unmasked.
 */
public class SocketFrame extends WebSocketFrame {

	public SocketFrame(WebSocketFrame frame) {
		// Builds the frame from a received frame's fields.
		super(frame);
	}

	/**
	 * Drops the client's masking key (the payload is already unmasked as read), so that the server
	 * may send the frame.
	 */
	public void unmask() {
		setUnmasked();
	}

	public String getText() {
		return getTextPayload();
	}

	public void setText(String text) throws IOException {
		setTextPayload(text);
	}

}
