/*
 * Callbacks a binary server makes when its session opens, for each text message, and when it
 * closes.
 */
package unnamed;

public interface BinaryListener {
	public void onOpen();
	public void onMessage(String text);
	public void onClose();
}
