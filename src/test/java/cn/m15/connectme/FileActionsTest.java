/*
 * Checks the browser's file actions (copy, move, rename and new folder) through Host.http against
 * real files written under /sdcard. get builds the query from alternating name and value arguments
 * and parses the JSON answer. msg also requires code 1, the refusal code, and returns its message
 * text. One test covers the success paths and the code 2 name clash. The other checks each refusal
 * and that nothing on disk changed.
 */
package cn.m15.connectme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import cn.m15.connectme.host.Host;

/**
 * The browser may change files only under the phone's paths (FileUtils.isSdcardPath), on the
 * device's card that the host mounts at /sdcard.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

	private final Host host = new Host();

	@After
	public void quit() throws Exception {
		host.quit();
	}

	/**
	 * params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last name. Each value goes through String.valueOf and UTF-8 URL encoding, so a File or an
	 * int can be passed: ("path", "/sdcard/to") becomes "?path=%2Fsdcard%2Fto". Names are added as
	 * they are.
	 */
	private JSONObject get(String path, Object... params) throws Exception {
		StringBuilder query = new StringBuilder(path);
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? '?' : '&').append(params[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8));
		}
		return new JSONObject(host.http(query.toString()));
	}

	private String msg(String path, Object... params) throws Exception {
		JSONObject answer = get(path, params);
		// Code 1 marks a refused action; the whole answer becomes the failure message, so a
		// failure shows what came back.
		assertEquals(answer.toString(), 1, answer.getInt("code"));
		return answer.getString("msg");
	}

	/** Copy answers code 2 for a name already there, force=1 replaces it; move, rename, new folder. */
	@Test
	public void copyMoveRenameAndCreate() throws Exception {
		host.launch();
		// Both trees hold an album folder with a p.jpg of different content, so a copy of the
		// folder clashes by name.
		new File("/sdcard/from/album").mkdirs();
		new File("/sdcard/to/album").mkdirs();
		Files.write(Paths.get("/sdcard/from/album/p.jpg"), "new".getBytes());
		Files.write(Paths.get("/sdcard/to/album/p.jpg"), "old".getBytes());
		Files.write(Paths.get("/sdcard/from/a.txt"), "a".getBytes());

		// With force=0 and a clash, the answer is code 2 with the clashing source paths, and the
		// target file keeps its old content.
		JSONObject exists = get("/file_copy_move", "from", "/sdcard/from/album", "to", "/sdcard/to", "action", "copy", "force", 0);
		assertEquals(2, exists.getInt("code"));
		assertEquals("/sdcard/from/album", exists.getJSONArray("paths").getString(0));
		assertEquals("old", Files.readString(Paths.get("/sdcard/to/album/p.jpg")));
		// force=1 repeats the same copy and replaces the target's p.jpg.
		assertEquals(0, get("/file_copy_move", "from", "/sdcard/from/album", "to", "/sdcard/to", "action", "copy", "force", 1).getInt("code"));
		assertEquals("new", Files.readString(Paths.get("/sdcard/to/album/p.jpg")));
		// A move reports how many files and folders it handled, 1 and 0 for a single file, and
		// leaves nothing at the source.
		JSONObject moved = get("/file_copy_move", "from", "/sdcard/from/a.txt", "to", "/sdcard/to", "action", "move", "force", 0);
		assertEquals(0, moved.getInt("code"));
		assertEquals(1, moved.getInt("file_count"));
		assertEquals(0, moved.getInt("dir_count"));
		assertFalse(new File("/sdcard/from/a.txt").exists());
		assertTrue(new File("/sdcard/to/a.txt").exists());

		assertEquals(0, get("/file_rename", "path", "/sdcard/to", "old_name", "a.txt", "new_name", "b.txt").getInt("code"));
		assertTrue(new File("/sdcard/to/b.txt").exists());
		// Renaming a name that doesn't exist is refused with a message rather than ignored.
		assertEquals("Rename failed", msg("/file_rename", "path", "/sdcard/to", "old_name", "none", "new_name", "c"));
		assertEquals(0, get("/dir_create", "path", "/sdcard/to", "dir_name", "x").getInt("code"));
		assertTrue(new File("/sdcard/to/x").isDirectory());
		// A second create of the same folder is refused.
		assertEquals("The folder already exists", msg("/dir_create", "path", "/sdcard/to", "dir_name", "x"));
	}

	/** The rules checked before any file is touched. */
	@Test
	public void actionsKeepToThePhonesPaths() throws Exception {
		host.launch();
		File storage = Environment.getExternalStorageDirectory();
		String danger = "This path cannot be changed";
		// The storage root itself may not be changed, and no folder is made there.
		assertEquals(danger, msg("/dir_create", "path", storage, "dir_name", "x"));
		assertFalse(new File(storage, "x").exists());
		// A missing source is counted and reported before any copy starts.
		assertEquals("1 file(s) do not exist",
				msg("/file_copy_move", "from", "/sdcard/none.txt", "to", "/sdcard/to", "action", "copy", "force", 0));
		new File("/sdcard/DCIM/a").mkdirs();
		// A folder can't be copied into its own subfolder.
		assertEquals("Copy failed", msg("/file_copy_move", "from", "/sdcard/DCIM", "to", "/sdcard/DCIM/a", "action", "copy", "force", 0));
		Files.write(Paths.get("/sdcard/DCIM/big.jpg"), new byte[8192]);
		// The folder gets a single available block, less room than the 8192-byte file needs, so
		// the copy is refused for space.
		ShadowStatFs.registerStats("/sdcard/DCIM/a", 10, 1, 1);
		assertEquals("Not enough free space", msg("/file_copy_move", "from", "/sdcard/DCIM/big.jpg", "to", "/sdcard/DCIM/a", "action", "copy", "force", 0));
		// From /sdcard/DCIM, "../../tmp/x" resolves to /tmp/x, outside the phone's paths.
		assertEquals(danger, msg("/dir_create", "path", "/sdcard/DCIM", "dir_name", "../../tmp/x"));
		// "../../../tmp/b" climbs past the root and lands on /tmp/b, which is refused as well.
		assertEquals(danger, msg("/file_rename", "path", "/sdcard/DCIM", "old_name", "a", "new_name", "../../../tmp/b"));
		// A rename directly in /sdcard is refused too, like the storage root above.
		assertEquals(danger, msg("/file_rename", "path", "/sdcard", "old_name", "a", "new_name", "b"));
	}
}
