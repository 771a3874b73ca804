package cn.m15.connectme.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.ui.activity.MainActivity;
import unnamed.ServerManager;

/**
 * The app's start in its host: `mvn test -Dtest=AppHost` (README). Launches MyApplication and
 * MainActivity under Robolectric, prints the address and ports, and serves on localhost until stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void serve() {
		Host host = new Host();
		host.launch();
		host.pump(500);
		System.out.println("web server: http://127.0.0.1:" + MainActivity.server.port + "/");
		System.out.println("text WebSocket: ws://127.0.0.1:" + ServerManager.getInstance().textPort + "/");
		System.out.println("serving; stop with Ctrl-C");
		while (!Thread.currentThread().isInterrupted()) {
			host.pump(1000);
		}
	}
}
