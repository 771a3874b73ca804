/*
 * Maps the text channel's open and close events onto the main screen's success and change
 * callbacks through default methods.
 */
package unnamed;

/**
 * The main screen's view of the text channel: an open browser link is a success, a close changes
 * the link.
 */
public interface ConnectionListener extends TextListener {

	void onConnectSuccess();

	void onConnectionChanged();

	@Override
	default void onOpen() {
		onConnectSuccess();
	}

	@Override
	default void onClose() {
		onConnectionChanged();
	}
}
