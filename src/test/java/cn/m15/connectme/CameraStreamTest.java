/*
 * Runs the camera stream end to end under Robolectric, with Host.DeviceCamera standing in for the
 * device camera. A Host launches the app and opens the browser's text socket. The test then asks
 * for /start_camera over HTTP and connects to the frame port that the answer names. Preview frames
 * pushed into the camera are read back as binary messages on the frame socket, while JSON answers
 * arrive on either socket. cameraAgain reads the text socket that startCamera stored, so
 * startCamera must run first in each test.
 */
package cn.m15.connectme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.m15.connectme.host.Host;
import cn.m15.connectme.ui.activity.CameraActivity;
import cn.m15.connectme.utils.CameraServers;
import unnamed.ServerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceCamera.class)
public class CameraStreamTest {

	private final Host host = new Host();
	/**
	 * Null until startCamera runs; json(text) in the tests reads orientation messages and command
	 * answers from it.
	 */
	private Host.Socket text;

	@After
	public void quit() throws Exception {
		// Runs even when an assertion has failed, so a failing test does not leave the app, its
		// sockets or its camera running into the next test.
		host.quit();
	}

	private JSONObject json(Host.Socket socket) throws Exception {
		Object message;
		// Binary frames are skipped, with up to 20 s of waiting for each message, so frames that
		// arrive between answers don't break the parse; the first message that isn't a byte[] is
		// cast to String and parsed.
		while ((message = host.next(socket, 20000)) instanceof byte[]) {
		}
		return new JSONObject((String) message);
	}

	/** Launches the app, starts the camera (the host shows its surface): the frame socket. */
	private Host.Socket startCamera(int width, int height) throws Exception {
		host.launch();
		// The browser's text channel, where the camera's orientation and answers go
		text = host.connect(ServerManager.getInstance().textPort);
		// get() blocks until the text has been sent, so the server has it before /start_camera is
		// requested.
		text.ws.sendText("check", true).get();
		// Expects 90 on the first start; cameraStreamsFrames later expects 270 once
		// change_front_back has opened the other camera.
		return cameraAgain(width, height, 90);
	}

	/** /start_camera: the frame socket; the orientation is the one of the camera last opened. */
	private Host.Socket cameraAgain(int width, int height, int orientation) throws Exception {
		// is_front=0 asks for the back camera; the answer carries code, size, orientation and the
		// port of a new frame WebSocket.
		JSONObject started = new JSONObject(host.http("/start_camera?is_front=0"));
		assertEquals(0, started.getInt("code"));
		assertEquals(width, started.getInt("width"));
		assertEquals(height, started.getInt("height"));
		assertEquals(orientation, started.getInt("orientation"));
		return host.connect(started.getInt("port"));
	}

	/** Feeds the frame to the camera until the frame socket receives a message. */
	private byte[] stream(byte[] frame, Host.Socket frames) {
		// null is not an instance of byte[], so the loop below always runs at least once.
		Object message = null;
		// At most 200 rounds of 50 ms, about 10 s; every round feeds one more frame, because the
		// encoder may hold frames back before anything is sent. If nothing binary arrives, null is
		// returned and the caller's length check throws.
		for (int i = 0; i < 200 && !(message instanceof byte[]); i++) {
			host.preview(frame);
			message = host.next(frames, 50);
		}
		return (byte[]) message;
	}

	private static long streamThreads() {
		// Counts live threads named "Video streaming"; assertCameraEnds needs zero, so a stream
		// thread still running after the close fails the test.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Video streaming")).count();
	}

	/** The camera screen closes; its surface goes, so the camera is released and its stream ends. */
	private void assertCameraEnds(Camera camera) {
		// All four must hold together within 10 s: the camera screen is gone, frameStarted is
		// cleared, the camera is released and no stream thread is alive.
		assertTrue(host.until(() -> host.find(CameraActivity.class) == null && !ServerManager.getInstance().frameStarted
				&& shadowOf(camera).isReleased() && streamThreads() == 0, 10000));
	}

	/**
	 * The camera's frames reach the frame socket; commands answer; save writes a JPEG; a
	 * close, or a dropped connection, ends the camera.
	 */
	@Test
	public void cameraStreamsFrames() throws Exception {
		Host.Socket frames = startCamera(640, 480);
		// The first text message after the camera starts is the orientation action.
		JSONObject orientation = json(text);
		assertEquals("orientation", orientation.getString("action"));
		assertEquals(90, orientation.getInt("orientation"));

		// Preview frames fed to the camera come out as header + frame (the stand-in encoder passes them through).
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// i % 251 repeats with a period that doesn't divide the 640-byte row, so a dropped or
		// shifted byte changes the compared array.
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) (i % 251);
		}
		byte[] sent = stream(frame, frames);
		// Frame 640*480*3/2 = 460800 bytes plus an 8-byte header gives 460808 bytes in one
		// message.
		assertEquals(8 + frame.length, sent.length);
		assertEquals(25, sent[0]);
		assertEquals(121, sent[1]);
		// Bytes 4 to 6 hold the payload length, little-endian in 24 bits: 460800 = 0x070800, so
		// they read 0x00, 0x08, 0x07.
		assertEquals(frame.length, (sent[4] & 255) | (sent[5] & 255) << 8 | (sent[6] & 255) << 16);
		assertArrayEquals(frame, Arrays.copyOfRange(sent, 8, 8 + frame.length));
		// Frames that the encoder gives no bytes for (it holds them back) do not end the stream.
		ReflectionHelpers.callInstanceMethod(CameraServers.getInstance(), "nativeReleaseMediaEncoder",
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
		// While the encoder is released, five frames are fed and pumped with no output expected;
		// the stream must still work after this.
		for (int i = 0; i < 5; i++) {
			host.preview(frame);
			host.pump(50);
		}
		// Making the encoder again at the same size lets the next stream call get a full header
		// plus frame again.
		ReflectionHelpers.callInstanceMethod(CameraServers.getInstance(), "nativeInitMediaEncoder",
				ClassParameter.from(int.class, 640), ClassParameter.from(int.class, 480));
		assertEquals(8 + frame.length, stream(frame, frames).length);

		// The commands use single-quoted keys, which org.json's lenient parser accepts; the same
		// strings are parsed again below to read each expected action.
		for (String command : new String[] { "{action:'change_flash_mode',is_on:'1'}", "{action:'change_front_back',is_front:'1'}",
				"{action:'pause_camera'}", "{action:'continue_camera'}" }) {
			frames.ws.sendText(command, true).get();
			JSONObject reply = json(text);
			// A front/back switch sends the new orientation on the text channel before its answer,
			// so that message is checked and skipped first.
			if (reply.getString("action").equals("orientation")) {
				assertEquals(90, reply.getInt("orientation"));
				reply = json(text);
			}
			// The answer's action must repeat the command's action; the command string serves as
			// the failure message.
			assertEquals(command, new JSONObject(command).getString("action"), reply.getString("action"));
			assertEquals(command, 0, reply.getInt("code"));
		}

		// A picture that cannot be written (DCIM is a file) is not reported as saved.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// With DCIM made as a plain file the picture can't be written; if that save sent an
		// answer, json(frames) below would read it first, so a code 0 there shows it sent none.
		assertTrue(dcim.createNewFile());
		frames.ws.sendText("{action:'save'}", true).get();
		// Gives the failed save a second to finish before DCIM is removed and the second save
		// starts.
		host.pump(1000);
		assertTrue(dcim.delete());
		frames.ws.sendText("{action:'save'}", true).get();
		// json skips the preview frames still flowing on this socket and returns the save's
		// answer.
		JSONObject saved = json(frames);
		assertEquals(0, saved.getInt("code"));
		File picture = new File(saved.getString("path"));
		assertEquals("DCIM", picture.getParentFile().getName());
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		// A JPEG begins with the start-of-image marker FF D8.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		// Read before the close, so the release check below applies to the camera that was
		// streaming.
		Camera camera = ReflectionHelpers.getField(CameraServers.getInstance(), "camera");
		// 1000 is the WebSocket status for a normal close.
		frames.ws.sendClose(1000, "").get();
		assertCameraEnds(camera);
		// A save that ends after the camera closed restarts no preview.
		CameraServers.getInstance().restartPreview();

		// A browser that loses its connection, with no close frame, ends the camera as well.
		frames = cameraAgain(640, 480, 270);
		// The second start reports 270 in cameraAgain; the stream must work again before the
		// connection is dropped.
		assertEquals(8 + frame.length, stream(frame, frames).length);
		camera = ReflectionHelpers.getField(CameraServers.getInstance(), "camera");
		// abort ends the connection with no close frame, unlike sendClose above.
		frames.ws.abort();
		assertCameraEnds(camera);
	}

	/** The ring of three slots: ten small frames per message, and a camera switch leaves no old frame behind. */
	@Test
	public void framesAreBatchedInTheRing() throws Exception {
		// The stored camera_width and camera_height choose the 160x120 size that startCamera then
		// expects from /start_camera.
		host.app.getSharedPreferences("GoWeb", Context.MODE_PRIVATE).edit().putInt("camera_width", 160).putInt("camera_height", 120).commit();
		Host.Socket frames = startCamera(160, 120);
		byte[] back = new byte[160 * 120 * 3 / 2], front = new byte[back.length];
		Arrays.fill(back, (byte) 1);
		Arrays.fill(front, (byte) 2);
		Camera camera = ReflectionHelpers.getField(CameraServers.getInstance(), "camera");
		// One back-camera frame goes into the ring before the switch; none of its bytes may appear
		// in what is sent afterwards.
		host.preview(back);
		host.pump(300);
		frames.ws.sendText("{action:'change_front_back',is_front:'1'}", true).get();
		// Waits until the camera field holds a new, non-null Camera, meaning the switch has
		// reopened it, before front frames are fed.
		assertTrue(host.until(() -> {
			Camera now = ReflectionHelpers.getField(CameraServers.getInstance(), "camera");
			return now != null && now != camera;
		}, 10000));
		byte[] sent = stream(front, frames);
		// Ten frames of 160*120*3/2 = 28800 bytes, each with an 8-byte header, give 288080 bytes
		// in one message.
		assertEquals(10 * (8 + front.length), sent.length);
		// Steps from header to header, 28808 bytes at a time.
		for (int at = 0; at < sent.length; at += 8 + front.length) {
			assertEquals(25, sent[at]);
			// Only bytes 4 and 5 are checked, since 28800 = 0x7080 fits in 16 bits.
			assertEquals(front.length, (sent[at + 4] & 255) | (sent[at + 5] & 255) << 8);
			// Each slot must hold the front frame's 2s; a leftover back frame of 1s would fail
			// here.
			assertArrayEquals(front, Arrays.copyOfRange(sent, at + 8, at + 8 + front.length));
		}
	}
}
