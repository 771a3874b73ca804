/*
 * Calls the web server's file endpoints over real HTTP on loopback: /file for the icon, thumbnails
 * and whole images, /download with byte ranges, and /upload with /upload_result, which records
 * uploads in the app's transfer provider and the media store. Requests run through host.await so
 * the main looper keeps turning while they wait. Files are written to a "run" folder under
 * external storage, made for each test instance before any test writes.
 */
package cn.m15.connectme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.host.Host;

/** A file or its thumbnail, a ranged download, an upload and its report. */
@RunWith(RobolectricTestRunner.class)
public class WebFilesTest {

	private final Host host = new Host();
	private final File dir = new File(Environment.getExternalStorageDirectory(), "run");
	{
		dir.mkdirs();
	}

	@After
	public void quit() {
		host.quit();
	}

	/**
	 * The charset is named by string, so the call can throw UnsupportedEncodingException.
	 */
	private static String q(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A GET with an optional Range header: {status, Content-Range, body}. */
	private Object[] get(String path, String range) throws Exception {
		// The answer is {Integer status, Content-Range header or null, body bytes}.
		return host.await(() -> {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.webPort() + path)
					.openConnection();
			if (range != null) {
				c.setRequestProperty("Range", range);
			}
			int status = c.getResponseCode();
			// From 400 up getInputStream would throw, so the error stream is read; when it is null
			// the body is empty.
			try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
				return new Object[] { status, c.getHeaderField("Content-Range"),
						in == null ? new byte[0] : in.readAllBytes() };
			}
		});
	}

	private BufferedImage image(String path) throws Exception {
		Object[] r = get(path, null);
		// r[0] is a boxed Integer, which equals the boxed 200.
		assertEquals(200, r[0]);
		return ImageIO.read(new ByteArrayInputStream((byte[]) r[2]));
	}

	/** The app icon, a thumbnail and a scaled image. */
	@Test
	public void fileAnswersIconThumbnailAndScaledImage() throws Exception {
		host.launch();
		File png = new File(dir, "big.png");
		// A blank 1280 × 1280 PNG: the thumbnail is expected 640 wide and is_thumb=0 keeps the
		// full 1280.
		ImageIO.write(new BufferedImage(1280, 1280, BufferedImage.TYPE_INT_RGB), "png", png);
		// The path "icon" is expected to answer the app's icon rather than a file.
		assertTrue(image("/file?path=icon").getWidth() > 0);
		assertEquals(640, image("/file?path=" + q(png.getPath()) + "&is_thumb=1").getWidth());
		assertEquals(1280, image("/file?path=" + q(png.getPath()) + "&is_thumb=0").getWidth());
	}

	/** A GIF goes out as it is, an image that does not decode gives the default icon, no file 404. */
	@Test
	public void fileGifBrokenAndMissing() throws Exception {
		host.launch();
		File gif = new File(dir, "a.gif");
		// The three bytes "GIF" are no whole image, yet they must come back byte for byte, so a
		// GIF is not decoded.
		Files.write(gif.toPath(), new byte[] { 'G', 'I', 'F' });
		assertArrayEquals(Files.readAllBytes(gif.toPath()), (byte[]) get("/file?path=" + q(gif.getPath()), null)[2]);
		File bad = new File(dir, "bad.jpg");
		// One byte cannot decode; the thumbnail request must still answer a readable image.
		Files.write(bad.toPath(), new byte[] { 1 });
		assertTrue(image("/file?path=" + q(bad.getPath()) + "&is_thumb=1").getWidth() > 0);
		assertEquals(404, get("/file?path=" + q(dir + "/none.png"), null)[0]);
		// No path parameter at all also gives 404.
		assertEquals(404, get("/file", null)[0]);
	}

	/** A range gives 206 with its bytes, an open range runs to the end, past the end 416;
	 *  the app's own files are not served. */
	@Test
	public void downloadServesRanges() throws Exception {
		host.launch();
		// Byte i holds value i, so any range can be checked by content.
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		File file = new File(dir, "data.bin");
		Files.write(file.toPath(), data);
		String path = "/download?path=" + q(file.getPath());
		// Both ends are included: 10-19 is ten bytes, reported as "bytes 10-19/100".
		Object[] r = get(path, "bytes=10-19");
		assertEquals(206, r[0]);
		assertEquals("bytes 10-19/100", r[1]);
		assertArrayEquals(Arrays.copyOfRange(data, 10, 20), (byte[]) r[2]);
		// An open range runs to the last byte, index 99.
		r = get(path, "bytes=90-");
		assertEquals("bytes 90-99/100", r[1]);
		assertArrayEquals(Arrays.copyOfRange(data, 90, 100), (byte[]) r[2]);
		// A start of 100 equals the length, so no byte is left and the answer is 416.
		assertEquals(416, get(path, "bytes=100-")[0]);
		r = get(path, null);
		assertEquals(200, r[0]);
		assertArrayEquals(data, (byte[]) r[2]);
		assertEquals(404, get("/download?path=" + q(dir + "/none"), null)[0]);
		// The file exists, but in the app's own files folder, and must still get 404.
		File own = new File(host.app.getFilesDir(), "data.bin");
		Files.write(own.toPath(), data);
		assertEquals(404, get("/download?path=" + q(own.getPath()), null)[0]);
	}

	private JSONObject upload(String query, String name, byte[] content) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A multipart body with boundary XB and one part, field "file" with the given file name,
		// framed by CRLF and closed by "--XB--".
		body.write(("--XB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write("\r\n--XB--\r\n".getBytes(StandardCharsets.UTF_8));
		// The POST runs on a pool thread while the looper turns, and the answer is read as UTF-8
		// JSON.
		return new JSONObject(new String(host.await(() -> host.request("POST", "/upload" + query,
				"multipart/form-data; boundary=XB", body.toByteArray())), StandardCharsets.UTF_8));
	}

	/** The photo is saved, the report records it in the history, and the scanned photo is listed. */
	@Test
	public void uploadIsSavedAndRecorded() throws Exception {
		host.launch();
		byte[] content = "jpeg".getBytes(StandardCharsets.UTF_8);
		// /sdcard is the Host's link to external storage, so the saved file is readable by that
		// path from this process.
		JSONObject saved = upload("?path=" + q("/sdcard/DCIM/Holiday"), "p.jpg", content);
		assertEquals(0, saved.getInt("code"));
		String path = saved.getString("path");
		assertEquals("/sdcard/DCIM/Holiday/p.jpg", path);
		assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
		// The report names the folder and the saved path; it is expected to add a row to the
		// transfer provider's conversation table with is_send "0".
		JSONObject result = new JSONObject(host.http("/upload_result?path=" + q("/sdcard/DCIM/Holiday")
				+ "&upload_result=" + q(path)));
		assertEquals(0, result.getInt("code"));
		try (Cursor c = host.app.getContentResolver().query(
				Uri.parse("content://cn.m15.connectme.provider.Transfer/conversation"), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(path, c.getString(c.getColumnIndexOrThrow("local_path")));
			assertEquals("0", c.getString(c.getColumnIndexOrThrow("is_send")));
		}
		// Gives the looper 100 ms before the uploaded photo is expected in /photos.
		host.pump(100);
		// The first bucket takes the folder's name, Holiday, and counts one photo.
		JSONObject bucket = new JSONObject(host.http("/photos?sort_type=0&bucket_id=0")).getJSONArray("photos").getJSONObject(0);
		assertEquals("Holiday", bucket.getString("name"));
		assertEquals("1", bucket.getString("sum"));
	}

	/**
	 * The folder: the stored upload_path when none is given; a ringtone report puts an audio row
	 * in the media store, flagged by its folder; a failed or broken upload or report says so.
	 */
	@Test
	public void uploadFolderRingtoneAndFailures() throws Exception {
		host.launch();
		File tones = new File(dir, "ringtones");
		// Stores the folder; an upload with no path in its query then saves there.
		host.http("/upload_path?upload_path=" + q(tones.getPath()));
		String path = upload("", "tone.mp3", new byte[] { 1, 2, 3 }).getString("path");
		assertEquals(new File(tones, "tone.mp3").getPath(), path);
		// The folder is reported with a trailing '/'; the audio row found by _data has is_ringtone
		// 1, is_music 0, _size 3 and mime type audio/mpeg.
		host.http("/upload_result?is_ringtone=1&path=" + q(tones + "/") + "&upload_result=" + q(path));
		try (Cursor c = host.app.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(path),
				new String[] { "is_ringtone", "is_music", "_size", "mime_type" }, "_data = ?", new String[] { path }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
			assertEquals(0, c.getInt(1));
			assertEquals(3, c.getInt(2));
			assertEquals("audio/mpeg", c.getString(3));
		}
		// An empty upload_result answers code 1 with "Upload failed".
		JSONObject failed = new JSONObject(host.http("/upload_result?path=x&upload_result="));
		assertEquals(1, failed.getInt("code"));
		assertEquals("Upload failed", failed.getString("msg"));
		// Without a path parameter the answer is HTTP 400, read from host.lastStatus.
		host.http("/upload_result?upload_result=" + q(path));
		assertEquals(400, host.lastStatus);
		// A multipart body with only a "path" field and no file part answers code 1.
		JSONObject noFile = new JSONObject(new String(host.await(() -> host.request("POST", "/upload",
				"multipart/form-data; boundary=XB", ("--XB\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\n"
						+ dir + "\r\n--XB--\r\n").getBytes(StandardCharsets.UTF_8))),
				StandardCharsets.UTF_8));
		assertEquals(1, noFile.getInt("code"));
	}
}
