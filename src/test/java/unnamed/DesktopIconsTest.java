/*
 * Drives the app's icon endpoints through Host.http and reads the desktop back from /icons as
 * compact text, so each assertion compares one string of indexes and names. Each test launches its
 * own Host and quits it afterwards. The first test creates, moves and renames; the second moves
 * into and out of folders, uses the stored next index and checks the error replies, which must
 * leave the listing unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m15.connectme.host.Host;

/** The desktop icons, kept in the "GoWeb" setting "icons", changed over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class DesktopIconsTest {

	/**
	 * Icons 5 to 11 of the default desktop, which neither test moves, appended to each expected
	 * listing.
	 */
	private static final String REST = " 5video 6ringtone 7contact 8calllog 9sms 10screen_shot 11camera";
	private final Host host = new Host();

	@After
	public void quit() {
		host.quit();
	}

	private JSONObject get(String path) throws Exception {
		return new JSONObject(host.http(path));
	}

	/** The icons' indexes and names in order; a folder's sub_icons follow in brackets. */
	private static String names(JSONArray icons) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < icons.length(); i++) {
			JSONObject icon = icons.getJSONObject(i);
			s.append(' ').append(icon.getInt("index")).append(icon.getString("name"));
			if (icon.has("sub_icons")) {
				// Sub-icons recurse with their own trimmed text, so a folder reads as 13Media
				// [12web 2music ].
				s.append(" [").append(names(icon.getJSONArray("sub_icons"))).append(" ]");
			}
		}
		// trim drops the space put before the first icon.
		return s.toString().trim();
	}

	private String stored() throws Exception {
		return names(get("/icons").getJSONArray("icon"));
	}

	/** Create a link icon, drop it on another to make a folder, rename the folder: /icons lists it. */
	@Test
	public void createMoveRename() throws Exception {
		host.launch();
		assertEquals("1app 2music 3file 4photo" + REST, stored());
		JSONObject created = get("/icon_create?name=web&icon_type=3&key=k&data=http%3A%2F%2Fa.b");
		assertEquals(0, created.getInt("code"));
		// The eleven default icons take 1 to 11, so a new icon gets 12.
		assertEquals(12, created.getInt("index"));
		// Dropping 12 on 2 makes a folder that takes the next index, 13, and to_pos 0 puts web
		// ahead of music.
		assertEquals(0, get("/icon_move?target_index=12&to_index=2&name=Dir&key=d&to_pos=0").getInt("code"));
		assertEquals(0, get("/icon_rename?index=13&name=Media").getInt("code"));
		// The folder stands where music stood, second on the desktop.
		assertEquals("1app 13Media [12web 2music ] 3file 4photo" + REST, stored());
		assertEquals("http://a.b", get("/icons").getJSONArray("icon").getJSONObject(1).getJSONArray("sub_icons")
				.getJSONObject(0).getString("data"));
	}

	/** Into and out of a folder at a position, indexes kept across restarts, and the refusals. */
	@Test
	public void foldersIndexesAndRefusals() throws Exception {
		host.launch();
		get("/icon_move?target_index=1&to_index=2&name=Dir&key=d");
		// Without to_pos the dragged icon follows the target; with app's own place gone, the
		// folder (index 12, nothing having been created) comes first.
		assertEquals("12Dir [2music 1app ] 3file 4photo" + REST, stored());
		// Into the folder at position 1; then the first sub-icon back out to the desktop's first place.
		get("/icon_move?target_index=3&to_index=12&to_pos=1");
		// No to_index means the desktop itself, and position 0 puts music first.
		assertEquals(0, get("/icon_move?target_index=2&to_pos=0").getInt("code"));
		assertEquals("2music 12Dir [3file 1app ] 4photo" + REST, stored());
		// The next index is stored: a restarted app goes on from it.
		host.app.getSharedPreferences("GoWeb", Context.MODE_PRIVATE).edit().putInt("icon_index", 40).commit();
		// The written 40 is used and then raised, giving 40 and then 41.
		assertEquals(40, get("/icon_create?name=x&icon_type=2").getInt("index"));
		assertEquals(41, get("/icon_create?name=y&icon_type=2").getInt("index"));
		String before = stored();
		// A non-numeric icon_type is refused.
		assertEquals("The icon could not be created", get("/icon_create?name=z&icon_type=link").getString("msg"));
		assertEquals("Only folders can be renamed", get("/icon_rename?index=4&name=z").getString("msg"));
		assertEquals("Parameters are missing", get("/icon_rename?index=12").getString("msg"));
		assertEquals("Parameters are missing", get("/icon_move?target_index=4&to_index=5").getString("msg"));
		assertEquals("The icon could not be moved", get("/icon_move?target_index=99&to_index=5").getString("msg"));
		// Moving an icon onto itself is refused like an unknown index.
		assertEquals("The icon could not be moved", get("/icon_move?target_index=5&to_index=5").getString("msg"));
		// None of the refused calls changed the listing.
		assertEquals(before, stored());
	}
}
