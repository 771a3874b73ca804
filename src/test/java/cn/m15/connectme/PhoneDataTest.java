/*
 * Checks the app's HTTP answers for installed apps, contacts and groups, the call log and SMS
 * threads on a simulated device. Each test gets its own Host, may put rows into the system
 * providers through the ContentResolver, launches the app, calls endpoints and checks the JSON
 * they answer. In callLog and messages the rows go in before launch. Helpers write provider rows
 * with string values, build a contact from a raw contact and its data rows, and find intents the
 * app sent to other apps. quit after each test stops the service and destroys the activities.
 */
package cn.m15.connectme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.Telephony;
import android.util.Base64;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.host.Host;

/** Apps, contacts, call log and messages over HTTP, from rows put into the providers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {

	/**
	 * JUnit makes a new instance for every test, so every test builds a new Host, whose
	 * constructor sets up Wi-Fi, the card link, the dialer and the cameras.
	 */
	private final Host host = new Host();
	/**
	 * Both come from the same Application that the Host set up, so rows and packages written here
	 * are the ones the app's server reads.
	 */
	private final ContentResolver cr = host.app.getContentResolver();
	private final PackageManager pm = host.app.getPackageManager();

	/**
	 * Sends the service its stop start (type 2) and destroys the activities, so the next test
	 * launches from scratch.
	 */
	@After
	public void quit() {
		host.quit();
	}

	private JSONObject get(String path) throws Exception {
		// host.http runs the GET on a pool thread while the main looper turns; a body that is not
		// a JSON object throws and fails the test.
		return new JSONObject(host.http(path));
	}

	private static String q(String s) {
		// Form encoding turns '/' into %2F and a space into '+', so paths and keywords travel as
		// one query value.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private Intent started(String action) {
		// Only the first intent with that action counts; with none, null, and a call of
		// getDataString on it throws.
		return host.otherIntents.stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null);
	}

	/**
	 * Arguments alternate column name and value, and an odd count throws on the missing value.
	 * Every value is stored as its String.valueOf text, so 1000L goes in as "1000". With no pairs
	 * an empty row is inserted and its URI returned.
	 */
	private Uri insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return cr.insert(uri, values);
	}

	/** A contact with one phone number, as the contacts app stores it. */
	private void contact(String name, String number) {
		// The last path segment of the returned URI is the new raw contact's id, which both data
		// rows point to.
		String rid = insert(Uri.parse("content://com.android.contacts/raw_contacts")).getLastPathSegment();
		insert(Data.CONTENT_URI, "raw_contact_id", rid, "mimetype", "vnd.android.cursor.item/name", "data1", name);
		insert(Data.CONTENT_URI, "raw_contact_id", rid, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", number);
	}

	/**
	 * Same package as the bundled notes.apk (version 3); with version 1 it describes an older
	 * archive.
	 */
	private PackageInfo notes(int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.notes";
		info.versionCode = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		return info;
	}

	/**
	 * An APK (org.example.notes, version 3) is installed by the phone's installer and listed
	 * by /apps; a file that is no APK installs nothing, an older one is refused; /uninstall of the
	 * listed path removes it.
	 */
	@Test
	public void apps() throws Exception {
		// launch comes first: the web port is read from MainActivity.server, which exists only
		// once the activity is set up.
		host.launch();
		File apk = new File(Host.CARD.toFile(), "Download/notes.apk");
		apk.getParentFile().mkdirs();
		// Files.copy throws if notes.apk is already there.
		Files.copy(getClass().getResourceAsStream("/notes.apk"), apk.toPath());
		// Code 0 once the app starts its ACTION_VIEW of the file; Host.otherApp then installs the
		// archive and broadcasts ACTION_PACKAGE_ADDED while http pumps the looper.
		assertEquals(0, get("/install_apk?path=" + q(apk.getPath())).getInt("code"));
		assertEquals(Intent.ACTION_VIEW, host.otherIntents.get(0).getAction());
		// JSONObject.toString writes '/' as "\/", so the escapes are undone before the path is
		// searched for.
		String apps = get("/apps").toString().replace("\\/", "/");
		assertTrue(apps, apps.contains("\"name\":\"Notes\"") && apps.contains(apk.getPath()));

		File text = new File(apk.getParentFile(), "notes.txt");
		Files.write(text.toPath(), "no archive".getBytes());
		// Text bytes give no package archive info, so nothing is installed and the answer is code
		// 1.
		assertEquals(1, get("/install_apk?path=" + q(text.getPath())).getInt("code"));
		File older = File.createTempFile("notes1", ".apk", host.app.getCacheDir());
		// The shadow reports version 1 for this path, below the installed 3, and the install is
		// refused with code 2.
		shadowOf(pm).setPackageArchiveInfo(older.getPath(), notes(1));
		assertEquals(2, get("/install_apk?path=" + q(older.getPath())).getInt("code"));

		// The app is found by its listed path; Host removes the package named by the package: URI
		// and broadcasts ACTION_PACKAGE_REMOVED, so /apps no longer lists it.
		assertEquals(0, get("/uninstall?path=" + q(apk.getPath())).getInt("code"));
		assertEquals("package:org.example.notes", started(Intent.ACTION_DELETE).getDataString());
		assertFalse(get("/apps").toString().contains("Notes"));
	}

	/** A group is made and renamed; a contact is made and saved; its sort key in pinyin. */
	@Test
	public void contacts() throws Exception {
		host.launch();
		// group_id is read as a string and goes straight into later queries and the groups
		// selection.
		String gid = get("/group_create?title=Friends&account_type=local&account_name=me").getString("group_id");
		assertEquals(0, get("/group_rename?group_id=" + gid + "&title=Family").getInt("code"));

		// The second phone has an empty number. The five data rows expected below are the name,
		// the note, the group membership, the one non-empty phone and the e-mail, so the empty
		// phone is expected to add no row.
		JSONObject made = get("/contact_create?content=" + q("{\"name\":\"张三\",\"note\":\"n1\",\"group_ids\":[{\"group_id\":\""
				+ gid + "\"}],\"phones\":[{\"type\":2,\"phone\":\"555-0101\"},{\"type\":2,\"phone\":\"\"}],\"emails\":[{\"type\":1,\"email\":\"zs@example.org\"}]}"));
		long rid = made.getLong("rid");
		JSONObject contact = made.getJSONObject("contact");
		// The sort key is the pinyin initials, the full pinyin, then the name: 张三 gives "zs
		// zhangsan 张三".
		assertEquals("zs zhangsan 张三", contact.getJSONArray("raw_contact").getJSONObject(0).getString("sort_key"));
		JSONArray data = contact.getJSONArray("data");
		assertEquals(5, data.length());
		assertTrue(data.toString(), data.toString().contains("\"data1\":\"zs@example.org\""));
		// phoneId is the _id of the row holding 555-0101; it stays 0 if no row matches, which the
		// assert below catches.
		long phoneId = 0;
		for (int i = 0; i < data.length(); i++) {
			if ("555-0101".equals(data.getJSONObject(i).optString("data1"))) {
				phoneId = data.getJSONObject(i).getLong("_id");
			}
		}
		assertTrue(phoneId > 0);

		// Save: new name, the phone changed, an e-mail added, the note changed in place.
		JSONObject saved = get("/contact_save?content=" + q("{\"contact_id\":" + rid + ",\"name\":\"李四\",\"note\":\"n2\","
				+ "\"phones\":[{\"data_id\":" + phoneId + ",\"type\":2,\"phone\":\"555-0202\"}],"
				+ "\"emails\":[{\"type\":1,\"email\":\"li@example.org\"}]}")).getJSONObject("contact");
		String all = saved.toString();
		// 李四 gives "ls lisi 李四" in the same pattern.
		assertEquals("ls lisi 李四", saved.getJSONArray("raw_contact").getJSONObject(0).getString("sort_key"));
		assertTrue(all, all.contains("555-0202") && all.contains("li@example.org") && all.contains("n2"));
		// The old number and note are expected to be replaced in place, not left beside the new
		// ones.
		assertFalse(all, all.contains("555-0101") || all.contains("n1"));
		// A phone saved with an empty number is removed.
		saved = get("/contact_save?content=" + q("{\"contact_id\":" + rid + ",\"name\":\"李四\",\"phones\":[{\"data_id\":"
				+ phoneId + ",\"type\":2,\"phone\":\"\"}]}")).getJSONObject("contact");
		assertFalse(saved.toString().contains("555-0202"));
		// The rename is checked in the groups provider itself rather than through HTTP.
		Cursor c = cr.query(Groups.CONTENT_URI, new String[] { "title" }, "_id = " + gid, null, null);
		assertTrue(c.moveToFirst() && "Family".equals(c.getString(0)));
	}

	/** /calllog from the call rows (newest first, with the contact's name), delete, dial. */
	@Test
	public void callLog() throws Exception {
		// The contact goes in first, so the call from 5550101 can be answered with her name.
		contact("Ann", "5550101");
		for (int i = 1; i <= 3; i++) {
			// Rows by i: 1 gives 5550201 at date 1000, incoming; 2 gives 5550101 at 2000,
			// incoming; 3 gives 5550203 at 3000, outgoing. Newest first, the list is 5550203,
			// 5550101 (Ann), 5550201.
			insert(CallLog.Calls.CONTENT_URI, "number", i == 2 ? "5550101" : "555020" + i, "date", 1000L * i,
					"duration", 10 * i, "type", i == 3 ? CallLog.Calls.OUTGOING_TYPE : CallLog.Calls.INCOMING_TYPE);
		}
		host.launch();
		// /calllog answers its result Base64-encoded in "content", which content() decodes.
		JSONObject all = content(get("/calllog?type=0"));
		assertEquals(3, all.getInt("count"));
		JSONArray list = all.getJSONArray("list");
		assertEquals("5550203", list.getJSONObject(0).getString("number"));
		assertEquals("Ann", list.getJSONObject(1).getString("contact_name"));
		// Incoming only, paged, and by a part of the number.
		JSONObject in = content(get("/calllog?type=1&pcount=1&offset=1"));
		assertEquals(2, in.getInt("count"));
		assertEquals("5550201", in.getJSONArray("list").getJSONObject(0).getString("number"));
		// Only 5550101 contains "0101".
		assertEquals(1, content(get("/calllog?type=0&keyword=0101")).getInt("count"));

		long first = list.getJSONObject(0).getLong("id");
		long second = list.getJSONObject(1).getLong("id");
		// The ids are joined by '|' (%7C); deleting the two newest rows leaves 5550201 alone.
		assertEquals(0, get("/calllog_delete?ids=" + first + "%7C" + second).getInt("code"));
		assertEquals(1, content(get("/calllog?type=0")).getInt("count"));

		// The phone's dialer starts the call; with no dialer, code 1.
		assertEquals(0, get("/call?tel=5550101").getInt("code"));
		// The Host's dialer filter resolves ACTION_CALL for tel:, and the intent is recorded
		// because its component is not the app's.
		assertEquals("tel:5550101", started(Intent.ACTION_CALL).getDataString());
		// With the filter gone nothing answers ACTION_CALL, and the app answers code 1.
		shadowOf(pm).clearIntentFilterForActivity(Host.DIALER);
		assertEquals(1, get("/call?tel=5550101").getInt("code"));
	}

	/**
	 * A code other than 0 fails with the whole answer as the message; otherwise "content" is
	 * decoded without line wrapping and read as UTF-8 JSON.
	 */
	private static JSONObject content(JSONObject answer) throws Exception {
		assertEquals(answer.toString(), 0, answer.getInt("code"));
		return new JSONObject(new String(Base64.decode(answer.getString("content"), Base64.NO_WRAP), StandardCharsets.UTF_8));
	}

	/** Threads from the sms rows, a thread's messages, and a search grouped by sender. */
	@Test
	public void messages() throws Exception {
		// Bob's number matches thread 7's address, so that thread gets his name.
		contact("Bob", "5550101");
		Uri sms = Uri.parse("content://sms");
		// Thread 7 gets twelve inbox messages dated 1000 to 12000, with only the twelfth unread;
		// thread 8 gets one sent message at 500.
		for (int i = 1; i <= 12; i++) {
			insert(sms, "thread_id", 7, "address", "5550101", "date", 1000L * i, "read", i < 12 ? 1 : 0, "type", Telephony.Sms.MESSAGE_TYPE_INBOX,
					"body", "lunch " + i);
		}
		insert(sms, "thread_id", 8, "address", "5550909", "date", 500, "read", 1, "type", Telephony.Sms.MESSAGE_TYPE_SENT, "body", "hello");
		host.launch();

		// Bob's thread comes first because its newest date, 12000, is later than 500.
		JSONArray threads = get("/conversations").getJSONArray("list");
		assertEquals(2, threads.length());
		JSONObject bob = threads.getJSONObject(0);
		assertEquals("Bob", bob.getString("name"));
		assertEquals("lunch 12", bob.getString("snippet"));
		assertEquals(12, bob.getInt("msgcount"));
		assertEquals(1, bob.getInt("unreadcount"));
		assertEquals("5550909", threads.getJSONObject(1).getString("name"));
		// With time=1000 only one of the two threads, dated 12000 and 500, is expected.
		assertEquals(1, get("/conversations?time=1000").getJSONArray("list").length());

		// The newest messages of the thread, newest first.
		JSONArray messages = get("/messages?tid=7&sid=13").getJSONArray("list");
		assertEquals(9, messages.length());
		assertEquals("lunch 12", messages.getJSONObject(0).getString("body"));
		assertEquals("lunch 4", messages.getJSONObject(8).getString("body"));

		// "lunch 1" matches lunch 1, 10, 11 and 12. All four come from one sender, so they form
		// one group with four entries, and msgcount is the thread's twelve.
		JSONArray found = get("/search_messages?kw=" + q("lunch 1")).getJSONArray("list");
		assertEquals(1, found.length());
		assertEquals(4, found.getJSONObject(0).getJSONArray("slist").length());
		assertEquals(12, found.getJSONObject(0).getInt("msgcount"));
	}
}
