/*
 * Checks the photo, video, music and ringtone lists that the app serves over HTTP from rows in the
 * media store. row writes a file under the app's media folder, unless size is 0, and inserts a row
 * with its path, its date and any extra column pairs. The tests then launch the app and read the
 * JSON answers, joined by names into comma lists for compact comparisons. Rows with no file on
 * disk check which lists drop missing files and which still count them.
 */
package cn.m15.connectme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.host.Host;

/** Photos, videos, music and ringtones listed from the phone's media store. */
@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

	private final Host host = new Host();
	/**
	 * Relative paths given to row are resolved under this folder.
	 */
	private final File dir = host.app.getExternalFilesDir("media");

	@After
	public void quit() {
		host.quit();
	}

	/** A media row for a file (made with size bytes unless size is 0) and its date (seconds). */
	private long row(Uri uri, String path, int size, long date, Object... more) throws Exception {
		// A leading "/" keeps the path as given; anything else is taken under dir.
		File file = new File(path.startsWith("/") ? path : dir + "/" + path);
		// With size 0 no file is written, giving a row whose file is missing.
		if (size > 0) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[size]);
		}
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("date_added", date);
		for (int i = 0; i < more.length; i += 2) {
			// Extra columns come as name and value pairs and are stored as strings.
			values.put((String) more[i], String.valueOf(more[i + 1]));
		}
		// The id of the new row, taken from the returned URI.
		return ContentUris.parseId(host.app.getContentResolver().insert(uri, values));
	}

	private JSONObject get(String path) throws Exception {
		return new JSONObject(host.http(path));
	}

	/**
	 * Joins one key of every list entry with commas, in list order.
	 */
	private static String names(JSONArray list, String key) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			s.append(i > 0 ? "," : "").append(list.getJSONObject(i).getString(key));
		}
		return s.toString();
	}

	/** Noon of a day this year, local time, in seconds. */
	private static long noon(int day) {
		// Seconds since the epoch of local noon on the given day; at noon the local date stays the
		// same as the day given.
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, day, 12, 0, 0);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * Buckets (the camera first, the others by name, non-images left out), a bucket's
	 * photos newest first, the date groups and one date's photos.
	 */
	@Test
	public void photosByBucketAndDate() throws Exception {
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		row(images, "Pics/a.jpg", 10, noon(5));
		row(images, "Pics/b.jpg", 10, noon(6));
		row(images, "art/c.png", 10, noon(6));
		row(images, "DCIM/Camera/d.jpg", 10, noon(6));
		row(images, "Docs/e.txt", 10, noon(6));
		host.launch();
		// bucket_id=0 lists the buckets rather than photos.
		JSONArray buckets = get("/photos?sort_type=0&bucket_id=0").getJSONArray("photos");
		// Camera comes first though "art" sorts before it; art comes before Pics, so names compare
		// without case. Docs holds only e.txt, which isn't an image, so it is left out.
		assertEquals("Camera,art,Pics", names(buckets, "name"));
		// sum is the bucket's photo count, as a string.
		assertEquals("2", buckets.getJSONObject(2).getString("sum"));
		JSONObject pics = get("/photos?sort_type=0&bucket_id=" + buckets.getJSONObject(2).getString("bucket_id"));
		assertEquals(2, pics.getInt("count"));
		// Newest first: b.jpg was added a day after a.jpg.
		assertEquals("b.jpg,a.jpg", names(pics.getJSONArray("photos"), "name"));
		// sort_type=1 groups by day added, newest first, each group named by its year-month-day.
		assertEquals("2024-03-06,2024-03-05", names(get("/photos?sort_type=1&bucket_id=0").getJSONArray("photos"), "name"));
		// A day's name serves as the bucket_id for that day's photos.
		assertEquals("a.jpg", names(get("/photos?sort_type=1&bucket_id=2024-03-05").getJSONArray("photos"), "name"));
	}

	/** Video folders with count and size; a page of a folder, by keyword, missing files left out. */
	@Test
	public void videoBucketsAndPages() throws Exception {
		Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		row(videos, "Movies/one.mp4", 10, 300, "duration", 65000);
		row(videos, "Movies/two.mp4", 20, 200);
		// The missing file's size comes from its _size column only.
		row(videos, dir + "/Movies/gone.mp4", 0, 100, "_size", 5);
		host.launch();
		JSONObject group = get("/video_buckets").getJSONArray("groups").getJSONObject(0);
		// The bucket counts all three rows, the missing file too, and sums sizes 10 + 20 + 5 = 35.
		assertEquals(3, group.getInt("count"));
		assertEquals(35, group.getLong("size"));
		String page = "/videos?bucket_id=" + group.getString("bucket_id") + "&offset=";
		JSONObject first = get(page + "0&count=1").getJSONArray("list").getJSONObject(0);
		assertEquals("one.mp4", first.getString("name"));
		// date_add is in milliseconds: 300 s gives 300000.
		assertEquals(300000, first.getLong("date_add"));
		// 65000 ms is 65 s, shown as 01:05.
		assertEquals("01:05", first.getString("duration"));
		assertEquals("10 B", first.getString("size"));
		// offset 1 skips one.mp4; gone.mp4 is left out of pages because its file is missing.
		assertEquals("two.mp4", names(get(page + "1&count=5").getJSONArray("list"), "name"));
		// The keyword "tw" matches part of a name.
		assertEquals("two.mp4", names(get(page + "0&count=5&keyword=tw").getJSONArray("list"), "name"));
	}

	/** Music from the media store, without system files or files that are gone. */
	@Test
	public void musicList() throws Exception {
		Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		row(audio, "Music/song.mp3", 10, 100, "artist", "Ann", "duration", 1000);
		row(audio, dir + "/Music/gone.mp3", 0, 200);
		row(audio, "/system/media/sys.mp3", 0, 300);
		host.launch();
		JSONObject result = get("/musics");
		JSONObject song = result.getJSONArray("musics").getJSONObject(0);
		// Only song.mp3 remains: the missing file and the one under /system are left out.
		assertEquals(1, result.getJSONArray("musics").length());
		assertEquals("song.mp3", song.getString("name"));
		assertEquals("mp3", song.getString("type"));
		assertEquals("Ann", song.getString("artist"));
		assertTrue(result.getString("upload_path").endsWith("/music"));
	}

	/**
	 * The card's ringtones (flagged, or by folder) before the phone's own, the default
	 * ringtone's id; none of a type, or no type, is code 1.
	 */
	@Test
	public void ringtonesOfAType() throws Exception {
		// The device's default sounds are the first internal ringtone.
		Uri internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The id of the internal ringtone row, which becomes the default below.
		long sys = row(internal, "/system/media/ring.ogg", 0, 1, "title", "Ring", "is_ringtone", 1);
		row(internal, "/system/media/note.ogg", 0, 1, "title", "Note", "is_notification", 1);
		row(external, "ringtones/mine.mp3", 5, 1, "title", "Mine");
		row(external, "Music/song.mp3", 5, 1, "title", "Song");
		// All three sound settings point at that internal row.
		for (String type : new String[] { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND,
				Settings.System.ALARM_ALERT }) {
			Settings.System.putString(host.app.getContentResolver(), type,
					ContentUris.withAppendedId(internal, sys).toString());
		}
		host.launch();
		JSONObject result = get("/ringtones?type=1");
		// Mine, an external file in a ringtones folder, comes before the flagged internal Ring.
		assertEquals("Mine,Ring", names(result.getJSONArray("list"), "name"));
		// sys is 0 for the card's file and 1 for the phone's own.
		assertEquals("0,1", names(result.getJSONArray("list"), "sys"));
		// def is the media id taken from the default ringtone's URI.
		assertEquals(sys, result.getLong("def"));
		assertTrue(result.getString("upload_path").endsWith("/ringtones"));
		assertEquals("Note", names(get("/ringtones?type=2").getJSONArray("list"), "name"));
		// No alarm rows exist, so type 3 answers with its "No items" message.
		assertEquals("No items", get("/ringtones?type=3").getString("msg"));
		assertEquals("Parameters are missing", get("/ringtones").getString("msg"));
		// No default ringtone set: the list comes without one.
		Settings.System.putString(host.app.getContentResolver(), Settings.System.RINGTONE, null);
		// With the setting cleared, def is -1.
		assertEquals(-1, get("/ringtones?type=1").getLong("def"));
	}
}
