/*
 * Callbacks a frame server makes when its session opens, for each text message, and when it
 * closes.
 */
package unnamed;

public interface FrameListener {
	public void onOpen();
	public void onMessage(String text);
	public void onClose();
}
