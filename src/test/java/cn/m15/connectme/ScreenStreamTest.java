/*
 * Checks the screen stream: /start_websocket answers a port for binary WebSocket clients, a client
 * there receives whole JPEG frames of the drawn screen, and the capture thread named "Screenshot"
 * lives only while a client is attached. Each test launches the app through Host, whose next and
 * until turn the main looper while waiting.
 */
package cn.m15.connectme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.m15.connectme.host.Host;

/** In native graphics, as the start runs, so that views draw into the screen's image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenStreamTest {

	private final Host host = new Host();

	@After
	public void quit() {
		host.quit();
	}

	/** A whole JPEG image: start and end markers. */
	private void assertJpeg(Object message) {
		byte[] jpeg = (byte[]) message;
		// The first two bytes must be the start marker 0xFFD8; masking with 255 reads each signed
		// byte as 0 to 255.
		assertEquals(0xFFD8, (jpeg[0] & 255) << 8 | jpeg[1] & 255);
		assertEquals(0xFFD9, (jpeg[jpeg.length - 2] & 255) << 8 | jpeg[jpeg.length - 1] & 255);
	}

	/**
	 * /start_websocket answers the binary port; the screen's JPEG images reach a client there,
	 * with the views drawn (an undrawn screen is black).
	 */
	@Test
	public void screenImagesReachTheBinarySocket() throws Exception {
		host.launch();
		JSONObject started = new JSONObject(host.http("/start_websocket"));
		assertEquals(0, started.getInt("code"));
		// next waits up to 10 s; a null answer fails inside assertJpeg.
		Object image = host.next(host.connect(started.getInt("port")), 10000);
		assertJpeg(image);
		BufferedImage screen = ImageIO.read(new ByteArrayInputStream((byte[]) image));
		int samples = 0, black = 0;
		// Every fourth pixel in each direction is sampled.
		for (int y = 0; y < screen.getHeight(); y += 4) {
			for (int x = 0; x < screen.getWidth(); x += 4, samples++) {
				// The mask keeps the top three bits of each channel, so a pixel counts as black
				// when red, green and blue are all below 32.
				black += (screen.getRGB(x, y) & 0xE0E0E0) == 0 ? 1 : 0;
			}
		}
		assertTrue(black + " of " + samples, black < samples / 2);
	}

	private long captureThreads() {
		// Capture threads are found by name among all live threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Screenshot")).count();
	}

	/** Capture runs only while a browser is attached: it ends with the session and starts again, once, for the next. */
	@Test
	public void captureFollowsTheSession() throws Exception {
		host.launch();
		int port = new JSONObject(host.http("/start_websocket")).getInt("port");
		Host.Socket first = host.connect(port);
		assertJpeg(host.next(first, 10000));
		// Close code 1000 is a normal close; get waits until the close frame is sent.
		first.ws.sendClose(1000, "").get();
		assertTrue(host.until(() -> captureThreads() == 0, 5000));
		JSONObject again = new JSONObject(host.http("/start_websocket"));
		// The second start is expected to answer the same port, and after the new client frames
		// flow again exactly one capture thread runs.
		assertEquals(port, again.getInt("port"));
		assertJpeg(host.next(host.connect(port), 10000));
		assertEquals(1, captureThreads());
	}
}
