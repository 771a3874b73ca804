/*
 * One instance, created when the class loads, holds the link fields that ConnectionEvents joins
 * into the application address; firstLoad is a separate static flag.
 */
package cn.m15.connectme;

/**
 * Process-wide state of the link: the address and port last offered to the browser, and whether
 * the text server has loaded once.
 */
public class DeviceState {

	private static DeviceState instance = new DeviceState();
	public static boolean firstLoad = false;
	/** The phone's address in the link last shown. */
	public String linkAddress;
	/** The web server's port in the link last shown. */
	public int linkPort;

	public static DeviceState getInstance() {
		return instance;
	}
}
