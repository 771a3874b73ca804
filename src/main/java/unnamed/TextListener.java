/*
 * Two callbacks that each screen implements to follow the text channel's open and close.
 */
package unnamed;

/**
 * Hears the text channel: onOpen when a browser sends "check", onClose when its socket closes or
 * fails. TextServer keeps one list of these for every screen.
 */
public interface TextListener {

	void onOpen();

	void onClose();
}
