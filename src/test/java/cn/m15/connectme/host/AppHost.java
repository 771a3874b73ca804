/*
 * Runs the app as a long-lived local server instead of checking anything: it builds a Host,
 * launches MyApplication and MainActivity, prints the web and text WebSocket addresses, then turns
 * the main looper and feeds the camera a preview frame every 100 ms until the thread is
 * interrupted. The DeviceCamera shadow comes in through @Config, so pictures taken are real JPEG
 * bytes.
 */
package cn.m15.connectme.host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.m15.connectme.ui.activity.MainActivity;
import unnamed.ServerManager;

/**
 * The app's start in its host: `mvn test -Dtest=AppHost` (README). Launches MyApplication and
 * MainActivity under Robolectric, prints the address and ports, and serves on localhost until stopped.
 * Views draw in native graphics, so that the screen stream shows what the phone shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.DeviceCamera.class)
public class AppHost {

	@Test
	public void serve() {
		Host host = new Host();
		host.launch();
		// Gives the started service and activity half a second of looper time before the ports are
		// read and printed.
		host.pump(500);
		System.out.println("web server: http://127.0.0.1:" + MainActivity.server.port + "/");
		System.out.println("text WebSocket: ws://127.0.0.1:" + ServerManager.getInstance().textPort + "/");
		System.out.println("serving; stop with Ctrl-C");
		// The open camera's preview gives a grey frame every tenth of a second.
		byte[] grey = new byte[1280 * 720 * 3 / 2];
		Arrays.fill(grey, (byte) 128);
		// pump returns early and keeps the interrupt flag when interrupted, so the loop ends at
		// its next check.
		while (!Thread.currentThread().isInterrupted()) {
			host.pump(100);
			host.preview(grey);
		}
	}
}
