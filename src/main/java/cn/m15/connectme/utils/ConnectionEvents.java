package cn.m15.connectme.utils;

import cn.m15.connectme.DeviceState;
import cn.m15.connectme.MyApplication;

import unnamed.ServerManager;

/**
 * Link events shared by the approval dialog and the web API.
 */
public class ConnectionEvents {

	/**
	 * A client is admitted: the text client counts as authorized and the link last shown becomes
	 * the application address.
	 */
	public static void onClientConnected() {
		if (ServerManager.textServer != null)
			ServerManager.textServer.authorized = true;
		DeviceState state = DeviceState.getInstance();
		MyApplication.instance.address = "http://" + state.linkAddress + ":" + state.linkPort;
	}
}
