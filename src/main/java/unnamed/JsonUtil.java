/*
 * Converts between Java collections and JSON text: toJson wraps maps, collections and values
 * recursively into org.json types and prints them, and parse reads one value and unwraps it into
 * JsonObject, JsonArray and plain values. org.json's checked exception surfaces as
 * IllegalArgumentException.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes maps, collections and plain values as JSON and parses JSON into JsonObject and JsonArray,
 * through org.json. Null members are left out when writing.
 */
public final class JsonUtil {

	public static String toJson(Object value) {
		try {
			// String.valueOf prints the JSON; a null value yields "null".
			return String.valueOf(wrap(value));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static JsonObject parseObject(String text) {
		// Casts, so text whose top value is not an object throws ClassCastException.
		return (JsonObject) parse(text);
	}

	public static JsonArray parseArray(String text) {
		return (JsonArray) parse(text);
	}

	/**
	 * Parsed values are already maps and lists, so this only checks the type.
	 */
	public static <T> T fromJson(Object json, Class<T> type) {
		return type.cast(json);
	}

	private static Object parse(String text) {
		try {
			// Only the first value in the text is read.
			return unwrap(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object wrap(Object value) throws JSONException {
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Keys are stringified, e.g. the Integer key 3 becomes "3".
				json.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
			}
			return json;
		}
		if (value instanceof Collection) {
			JSONArray json = new JSONArray();
			for (Object element : (Collection<?>) value) {
				json.put(wrap(element));
			}
			return json;
		}
		return value == null ? null : JSONObject.wrap(value);
	}

	private static Object unwrap(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			JsonObject object = new JsonObject();
			for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext();) {
				String key = keys.next();
				object.put(key, unwrap(((JSONObject) json).get(key)));
			}
			return object;
		}
		if (json instanceof JSONArray) {
			JsonArray array = new JsonArray();
			for (int i = 0; i < ((JSONArray) json).length(); i++) {
				array.add(unwrap(((JSONArray) json).get(i)));
			}
			return array;
		}
		// JSON null becomes Java null, so it reads the same as a missing member in JsonObject's
		// getters.
		return json == JSONObject.NULL ? null : json;
	}

}
