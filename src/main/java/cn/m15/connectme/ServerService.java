/*
 * Turns start commands into server state: type 1 makes AppHandlers the MainActivity server and
 * starts it and the text server on TEXT_PORT, and type 2 stops both and the service. Both branches
 * update serverStarted here and serviceStarted on MyApplication.instance. Bound activities reach
 * this instance through ServiceBinder.
 */
package cn.m15.connectme;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.m15.connectme.ui.activity.MainActivity;
import cn.m15.connectme.ui.activity.VerifyDialogActivity;

import unnamed.AppHandlers;
import unnamed.ServerManager;

/**
 * Runs the web server and the text WebSocket server. The extra "type" 1 starts them, 2 stops them
 * and the service.
 */
public class ServerService extends Service {

	/** Port tried first for the text WebSocket server. */
	private static final int TEXT_PORT = 9959;
	/** Open approval dialogs by the client's address, for VerifyCodeHandler. */
	public static Map<String, VerifyDialogActivity> verifyDialogs = Collections.synchronizedMap(new HashMap<String, VerifyDialogActivity>());
	public boolean serverStarted = false;
	private final ServiceBinder binder = new ServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra gives 0, which matches neither branch, so the call does
		// nothing.
		int type = intent == null ? 0 : intent.getIntExtra("type", 0);
		if (type == 1) {
			MainActivity.server = AppHandlers.getInstance();
			try {
				MainActivity.server.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ServerManager.getInstance().startTextServer(TEXT_PORT);
			serverStarted = true;
			MyApplication.instance.serviceStarted = true;
		} else if (type == 2) {
			AppHandlers.getInstance().stop();
			ServerManager.getInstance().stopTextServer();
			serverStarted = false;
			MyApplication.instance.serviceStarted = false;
			stopSelf();
		}
		// Not sticky: after the process is killed, the service is not recreated until it is
		// started again.
		return START_NOT_STICKY;
	}
}
