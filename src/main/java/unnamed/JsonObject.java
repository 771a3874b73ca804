/*
 * Typed getters over parsed members, converting numbers and text as needed.
 */
package unnamed;

import java.util.LinkedHashMap;

/**
 * A parsed JSON object: a map of its members (objects as JsonObject, arrays as JsonArray, whole
 * numbers as Integer or Long).
 */
public class JsonObject extends LinkedHashMap<String, Object> {

	public String getString(String key) {
		Object value = get(key);
		// Any member becomes text, e.g. the number 5 becomes "5".
		return value == null ? null : value.toString();
	}

	public Integer getInteger(String key) {
		Object value = get(key);
		// Numbers are truncated, e.g. 2.9 gives 2; any other value must parse as an int.
		return value == null ? null
				: value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
	}

	/**
	 * @return the member as a long, 0 when missing
	 */
	public long getLongValue(String key) {
		Object value = get(key);
		// Unlike getInteger, a missing member gives 0, not null.
		return value == null ? 0
				: value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public JsonArray getArray(String key) {
		return (JsonArray) get(key);
	}

}
