/*
 * Robolectric test that launching the app starts both servers, serves icons over HTTP and frees
 * the ports on quit.
 */
package cn.m15.connectme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.host.Host;
import cn.m15.connectme.ui.activity.MainActivity;
import unnamed.ServerManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private final Host host = new Host();

	@After
	public void quit() {
		// Runs even after a failed assertion, so no port stays bound into later tests; the test
		// body already quits once itself.
		host.quit();
	}

	/** The launcher starts ServerService (type 1); both servers listen. */
	@Test
	public void launcherStartsTheServers() throws Exception {
		MainActivity main = host.launch();
		assertTrue(MainActivity.server.started);
		// The link view: the phone's Wi-Fi address and the web server's port.
		assertEquals("http://127.0.0.1:" + MainActivity.server.port,
				((TextView) main.findViewById(R.id.text_addr)).getText().toString());
		assertTrue(ServerManager.getInstance().textStarted);
		// The icons request is retried through host.await, and status 200 is expected.
		assertEquals(200, host.await(() -> {
			host.request("GET", "/icons", null, null);
			return host.lastStatus;
		}).intValue());
		// After this quit, binding the web port again must succeed; a BindException would fail the
		// test.
		host.quit();
		// Quitting closed both ports.
		new ServerSocket(MainActivity.server.port).close();
	}
}
