/*
 * Runnable that runs the manager's waitForHotspot on the thread that startHotspotAsync creates.
 */
package unnamed;

class HotspotStartTask implements Runnable {
	
	final HotspotManager manager;
	
	HotspotStartTask(final HotspotManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.waitForHotspot();
	}

}
