/*
 * Lookup table from message keys to English texts; the static block fills it once from a flat
 * array of keys and texts.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The user-facing texts that the actions answer with, by key.
 */
public final class Messages {

	private static final Map<String, String> TEXTS = new HashMap<String, String>();

	static {
		// Entries alternate key then text, so the array needs an even length; an odd one would
		// throw at class initialisation.
		String[] texts = {
				"upload_failed", "Upload failed",
				"start_websocket_failed", "The connection for the stream could not be opened",
				"verify_cancel", "The connection was not confirmed on the phone in time",
				"code_wrong", "The connection was rejected on the phone",
				"install_apk_failed", "The app was not installed",
				"install_apk_failed_older", "A newer version of this app is already installed",
				"params_missing", "Parameters are missing",
				"create_icon_failed", "The icon could not be created",
				"move_icon_failed", "The icon could not be moved",
				"rename_icon_failed", "Only folders can be renamed",
				"file_not_exist", "file(s) do not exist",
				"disk_full", "Not enough free space",
				"copy_failed", "Copy failed",
				"danger_path", "This path cannot be changed",
				"rename_failed", "Rename failed",
				"dir_exist", "The folder already exists",
				"create_failed", "The folder could not be created",
				"no_items", "No items"};
		// Steps by two, pairing texts[i] with texts[i + 1], e.g. "disk_full" with "Not enough free
		// space".
		for (int i = 0; i < texts.length; i += 2) {
			TEXTS.put(texts[i], texts[i + 1]);
		}
	}

	public static String get(String key) {
		// Unknown keys give null, which the caller must handle.
		return TEXTS.get(key);
	}

}
