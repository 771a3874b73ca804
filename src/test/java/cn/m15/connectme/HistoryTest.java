/*
 * Checks the history screen, TransferProvider, the thumbnail ImageLoader and CustomAsyncTask,
 * which the screen is built on. record inserts rows into the provider through the app's
 * ContentResolver. The screen test then opens history from the main menu and reads its ListView
 * rows. The provider test runs TransferRecords.processFiles, which adds or removes rows and files
 * together, and checks the provider's argument, selection and batch rules. The last two tests
 * drive the loader and the task on their own, waiting with Host.until because both complete off
 * the main thread.
 */
package cn.m15.connectme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.m15.connectme.download.ConversationColumns;
import cn.m15.connectme.download.TransferRecords;
import cn.m15.connectme.host.Host;
import cn.m15.connectme.ui.activity.HistoryActivity;
import cn.m15.connectme.utils.ThumbnailHelper;
import unnamed.CustomAsyncTask;
import unnamed.ImageLoader;

/** The history screen, TransferProvider and what they run on: the thumbnail loader and CustomAsyncTask. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private final Host host = new Host();
	/**
	 * Taken from the host's app when the test instance is created, so every insert and query goes
	 * through the app's registered provider.
	 */
	private final ContentResolver cr = host.app.getContentResolver();
	private final Uri table = ConversationColumns.CONTENT_URI;

	@After
	public void quit() {
		host.quit();
	}

	/**
	 * Writes a real 400x300 PNG whatever the extension, so .jpg, .mp3 and .apk names all decode as
	 * images.
	 */
	private File file(String name) throws Exception {
		File file = new File(host.app.getExternalFilesDir(null), name);
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * packet also serves as the time; file_type is 0 for .png names and 4 otherwise, and every
	 * record is marked as sent. The file need not exist.
	 */
	private void record(long packet, File file) {
		ContentValues v = new ContentValues();
		v.put("packet_id", packet);
		v.put("file_name", file.getName());
		v.put("local_path", file.getAbsolutePath());
		v.put("file_size", file.length());
		v.put("file_type", file.getName().endsWith(".png") ? 0 : 4);
		v.put("is_send", "1");
		v.put("time", packet);
		cr.insert(table, v);
	}

	private int count() {
		// try-with-resources closes the cursor even when getCount throws.
		try (Cursor c = cr.query(table, null, null, null, null)) {
			return c.getCount();
		}
	}

	/**
	 * Matches a row by its file-name text and returns its child view with the given id; only rows
	 * currently laid out are searched, and null is returned when none match.
	 */
	private View row(ListView list, String name, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.text_filename)).getText().toString())) {
				return row.findViewById(id);
			}
		}
		return null;
	}

	/** Records listed with a thumbnail and one check box per packet; a tap opens the file or drops a missing one; Delete removes the checked. */
	@Test
	public void historyListsOpensAndDeletes() throws Exception {
		host.launch();
		File image = file("photo.png");
		record(2, image);
		// Two records share packet 1, so three rows show under two packets.
		record(1, new File(image.getParent(), "gone.txt"));
		record(1, new File(image.getParent(), "other.txt"));
		shadowOf(host.main.get()).clickMenuItem(R.id.action_history);
		host.pump(300);
		HistoryActivity history = host.find(HistoryActivity.class).get();
		ListView list = history.findViewById(R.id.history_files);
		// The list fills after a background load, so the test waits up to 3 s for three rows.
		assertTrue(host.until(() -> list.getChildCount() == 3, 3000));
		int boxes = 0;
		for (int i = 0; i < 3; i++) {
			boxes += list.getChildAt(i).findViewById(R.id.select_area).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		// Three rows in two packets show two check boxes, one per packet.
		assertEquals(2, boxes);
		ImageView icon = (ImageView) row(list, "photo.png", R.id.img_filetype);
		assertTrue(host.until(() -> icon.getDrawable() instanceof BitmapDrawable, 5000));
		int width = ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
		// A square bitmap narrower than the image's 300-pixel side shows the thumbnail was cropped
		// and scaled rather than the whole image.
		assertEquals(width, ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight());
		assertTrue(width < 300);

		row(list, "photo.png", R.id.open_area).performClick();
		host.pump(100);
		// The opened intent is a chooser that wraps the view intent in EXTRA_INTENT.
		Intent view = host.otherIntents.get(host.otherIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(image), view.getData());
		assertEquals("image/png", view.getType());
		// The missing file gives a toast and its record is dropped, so the count goes from 3 to 2.
		row(list, "gone.txt", R.id.open_area).performClick();
		assertEquals(history.getString(R.string.history_file_not_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(2, count());

		row(list, "photo.png", R.id.check_item_history).performClick();
		shadowOf(history).clickMenuItem(R.id.menu_delete);
		// Delete removes the checked file from disk as well as its record.
		assertFalse(image.exists());
		assertEquals(1, count());
		assertTrue(host.until(() -> list.getChildCount() == 1, 3000));
		row(list, "other.txt", R.id.check_item_history).performClick();
		shadowOf(history).clickMenuItem(R.id.menu_delete);
		// No records left: the empty view replaces its stub.
		assertTrue(host.until(() -> history.findViewById(R.id.layout_status_history) == null && list.getChildCount() == 0, 3000));
	}

	/** TransferProvider through the ContentResolver, as TransferRecords uses it. */
	@Test
	public void transferProviderRules() throws Exception {
		// A row carrying only packet_id, or only file_name, is rejected with
		// IllegalArgumentException.
		for (String key : new String[] { "packet_id", "file_name" }) {
			ContentValues v = new ContentValues();
			v.put(key, "1");
			assertThrows(IllegalArgumentException.class, () -> cr.insert(table, v));
		}
		File a = file("a.mp3"), b = file("b.apk");
		record(5, new File(a.getParent(), "old.txt"));
		List<Boolean> done = new ArrayList<>();
		// Two files are recorded in one call, and the callback runs exactly once.
		TransferRecords.processFiles(host.app, true, List.of(a, b), () -> done.add(true));
		assertEquals(List.of(true), done);
		try (Cursor c = cr.query(table, null, null, null, null)) {
			// packet_id DESC: the two new rows share one packet, the old one comes last.
			c.moveToFirst();
			// Rows come back by packet_id descending: the two new rows share one packet and the
			// packet-5 row comes last.
			String packet = c.getString(c.getColumnIndex("packet_id"));
			c.moveToNext();
			assertEquals(packet, c.getString(c.getColumnIndex("packet_id")));
			c.moveToNext();
			assertEquals("old.txt", c.getString(c.getColumnIndex("file_name")));
		}
		Uri row = ContentUris.withAppendedId(table, 1);
		assertThrows(IllegalArgumentException.class, () -> cr.insert(row, new ContentValues()));
		// The selection is applied together with the id, so is_send = 0 matches no row and is_send
		// = 1 deletes one.
		assertEquals(0, cr.delete(row, "is_send = ?", new String[] { "0" }));
		assertEquals(1, cr.delete(row, "is_send = ?", new String[] { "1" }));
		// A batch is one transaction: a failing operation leaves none applied.
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// A delete of every row followed by an insert on a row URI, which the provider rejects.
		ops.add(ContentProviderOperation.newDelete(table).build());
		ops.add(ContentProviderOperation.newInsert(row).withValue("packet_id", 1).build());
		assertThrows(IllegalArgumentException.class, () -> cr.applyBatch(table.getAuthority(), ops));
		// The batch threw and count is still 2, so the delete that ran first was rolled back with
		// it.
		assertEquals(2, count());
		// With false, processFiles deletes the file and its record; the count drops from 2 to 1.
		TransferRecords.processFiles(host.app, false, List.of(a), null);
		assertFalse(a.exists());
		assertEquals(1, count());
	}

	/**
	 * Waits up to 5 s for the loader to set a bitmap.
	 */
	private boolean shows(ImageView view) {
		return host.until(() -> view.getDrawable() instanceof BitmapDrawable, 5000);
	}

	/** History's loader: held back during a fling, a rebound view keeps its new image, leaving the screen leaves no task waiting. */
	@Test
	public void thumbnailLoaderRules() throws Exception {
		// The cache size is 40: a 400x300 image comes back 40 pixels high.
		ImageLoader loader = ThumbnailHelper.newThumbnailCache(40);
		ImageView a = new ImageView(host.app), b = new ImageView(host.app);
		// While loading is disabled, as during a fling, a request is kept but not decoded.
		loader.setLoadEnabled(false);
		loader.loadImage(file("a.jpg").getPath(), a);
		host.pump(300);
		assertNull(a.getDrawable());
		loader.setLoadEnabled(true);
		// Enabling loads again runs the request that was held back.
		assertTrue(shows(a));
		assertEquals(40, ((BitmapDrawable) a.getDrawable()).getBitmap().getHeight());
		loader.loadImage(file("b.jpg").getPath(), b);
		// b is bound again to a's path, which a's tag holds; the later request must win over
		// b.jpg, and b gets the very drawable a shows, from the cache.
		loader.loadImage(a.getTag().toString(), b);
		host.pump(500);
		assertSame(a.getDrawable(), b.getDrawable());
		// A fling, then HistoryActivity.onPause: the next screen's loads still run.
		loader.setLoadEnabled(false);
		loader.loadImage(file("c.jpg").getPath(), new ImageView(host.app));
		// A held-back load followed by a pause leaves that loader idle; a new loader for the next
		// screen must still load d.
		loader.setPaused(true);
		ImageView d = new ImageView(host.app);
		ThumbnailHelper.newThumbnailCache(40).loadImage(file("d.jpg").getPath(), d);
		assertTrue(shows(d));
	}

	/** A task runs once, a second execute throws, cancel takes the cancelled path. */
	@Test
	public void customAsyncTaskRules() throws Exception {
		// Copy-on-write, because the background and main threads both add to it.
		List<String> seen = new CopyOnWriteArrayList<>();
		CountDownLatch release = new CountDownLatch(1);
		class Task extends CustomAsyncTask {
			@Override
			protected Object doInBackground(Object... params) {
				seen.add("runs " + params[0]);
				try {
					// Blocks the first task until release, so the second stays queued behind it.
					release.await();
				} catch (InterruptedException e) {
					seen.add("interrupted");
				}
				return params[0];
			}

			@Override
			protected void onPostExecute(Object data) {
				seen.add("post " + data);
			}

			@Override
			protected void onCancelledResult(Object data) {
				seen.add("cancelled " + data);
			}
		}
		Task running = new Task(), queued = new Task(), done = new Task();
		running.execute(1);
		// queued starts only after running ends and is cancelled before then, so it never runs and
		// records only "cancelled null".
		queued.execute(2);
		assertTrue(host.until(() -> seen.contains("runs 1"), 2000));
		// A task that has already started can't be executed again.
		assertThrows(IllegalStateException.class, () -> running.execute(1));
		assertTrue(queued.cancel(true));
		// cancel(false) doesn't interrupt; the task still returns 1, but it takes the cancelled
		// path with that result instead of onPostExecute.
		running.cancel(false);
		release.countDown();
		assertTrue(host.until(() -> seen.contains("cancelled 1"), 3000));
		done.execute(3);
		// After "runs 3" and "post 3", five entries in all.
		assertTrue(host.until(() -> seen.size() == 5, 3000));
		assertEquals(List.of("runs 1", "cancelled null", "cancelled 1", "runs 3", "post 3"), seen);
		// A finished task can't be executed again either.
		assertThrows(IllegalStateException.class, () -> done.execute(3));
	}
}
