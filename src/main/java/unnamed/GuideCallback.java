/*
 * Turns an open of the text channel into the guide's two steps, hotspot connected then app ready,
 * in that order.
 */
package unnamed;

/**
 * The guide's view of the text channel: a browser that opens the link has connected to the
 * hotspot, and the app is ready for it. A close does not concern the guide.
 */
public interface GuideCallback extends TextListener {

	void onHotspotConnected();

	void onAppReady();

	@Override
	default void onOpen() {
		onHotspotConnected();
		onAppReady();
	}

	@Override
	default void onClose() {
	}
}
