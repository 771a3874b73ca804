package cn.m15.connectme.host;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cn.m15.connectme.ui.activity.MainActivity;
import cn.m15.connectme.utils.CameraServers;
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
			host.pump(100);
			// The open camera's preview gives a grey frame every tenth of a second.
			Camera camera = ReflectionHelpers.getField(CameraServers.getInstance(), "camera");
			if (camera != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				byte[] frame = new byte[size.width * size.height * 3 / 2];
				Arrays.fill(frame, (byte) 128);
				shadowOf(camera).invokePreviewCallback(frame);
			}
		}
	}
}
