/*
 * Gives binding activities the ServerService instance itself through getService, for calls within
 * the same process.
 */
package cn.m15.connectme;

import android.os.Binder;

/**
 * Handed to the activities that bind ServerService.
 */
public class ServiceBinder extends Binder {

	private final ServerService service;

	ServiceBinder(ServerService service) {
		this.service = service;
	}

	public ServerService getService() {
		return service;
	}
}
