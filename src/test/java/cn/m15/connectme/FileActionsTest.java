package cn.m15.connectme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.host.Host;
import unnamed.FileCopier;
import unnamed.FileMover;

/**
 * Job 29. The browser may change files only under the phone's paths (FileUtils.isSdcardPath). Under
 * Robolectric the app's storage is a host temp folder, which that rule refuses: the actions run on it
 * for the refusal, on /sdcard paths for the checks before any file is touched, and the copy and move
 * they hand on to run on a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

	private final Host host = new Host();

	@After
	public void quit() {
		host.quit();
	}

	private String msg(String path, Object... params) throws Exception {
		StringBuilder query = new StringBuilder(path);
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? '?' : '&').append(params[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(host.http(query.toString()));
		assertEquals(answer.toString(), 1, answer.getInt("code"));
		return answer.getString("msg");
	}

	@Test
	public void actionsKeepToThePhonesStorage() throws Exception {
		host.launch();
		File storage = Environment.getExternalStorageDirectory();
		File file = new File(storage, "a.txt");
		Files.write(file.toPath(), "a".getBytes());
		File folder = new File(storage, "d");
		folder.mkdir();
		String danger = "This path cannot be changed";
		assertEquals(danger, msg("/dir_create", "path", storage, "dir_name", "x"));
		assertEquals(danger, msg("/file_rename", "path", storage, "old_name", "a.txt", "new_name", "b.txt"));
		assertEquals(danger, msg("/file_copy_move", "from", file, "to", folder, "action", "move", "force", 1));
		assertTrue(file.exists());
		assertArrayEquals(new String[0], folder.list());
		assertFalse(new File(storage, "x").exists());

		assertEquals("1 file(s) do not exist",
				msg("/file_copy_move", "from", "/sdcard/none.txt", "to", "/sdcard/Download", "action", "copy", "force", 0));
		assertEquals("Copy failed", msg("/file_copy_move", "from", "/sdcard/DCIM", "to", "/sdcard/DCIM/a", "action", "copy", "force", 0));
		assertEquals(danger, msg("/dir_create", "path", "/sdcard/Download", "dir_name", "../../tmp/x"));
		assertEquals(danger, msg("/file_rename", "path", "/sdcard/Download", "old_name", "a", "new_name", "../../../tmp/b"));
		assertEquals(danger, msg("/file_rename", "path", "/sdcard", "old_name", "a", "new_name", "b"));
	}

	/** FileCopier and FileMover as FileCopyMoveAction uses them: 2 for a name already there, unless forced. */
	@Test
	public void copyAndMove() throws Exception {
		File root = Files.createTempDirectory(host.app.getCacheDir().toPath(), "files").toFile();
		File from = new File(root, "from/album");
		new File(from, "inner").mkdirs();
		Files.write(new File(from, "inner/p.jpg").toPath(), "new".getBytes());
		File to = new File(root, "to");
		new File(to, "album/inner").mkdirs();
		Files.write(new File(to, "album/inner/p.jpg").toPath(), "old".getBytes());
		Files.write(new File(to, "album/keep.txt").toPath(), "k".getBytes());

		assertEquals(2, FileCopier.copy(from.getPath(), to.getPath(), 0));
		assertEquals("old", Files.readString(new File(to, "album/inner/p.jpg").toPath()));
		assertEquals(0, FileCopier.copy(from.getPath(), to.getPath(), 1));
		assertEquals("new", Files.readString(new File(to, "album/inner/p.jpg").toPath()));
		assertTrue(new File(to, "album/keep.txt").exists());
		assertTrue(new File(from, "inner/p.jpg").exists());

		File other = new File(root, "other");
		other.mkdir();
		assertEquals(0, FileMover.move(from.getPath(), other.getPath(), 0));
		assertFalse(from.exists());
		assertEquals(2, FileMover.move(new File(other, "album").getPath(), to.getPath(), 0));
		assertEquals(0, FileMover.move(new File(other, "album").getPath(), to.getPath(), 1));
		assertFalse(new File(other, "album").exists());
		assertTrue(new File(to, "album/keep.txt").exists());
		assertEquals(1, FileCopier.copy(new File(root, "none").getPath(), to.getPath(), 0));
	}
}
