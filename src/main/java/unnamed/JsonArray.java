/*
 * getObject casts, so an element that is not an object throws ClassCastException.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A parsed JSON array: a list of its elements.
 */
public class JsonArray extends ArrayList<Object> {

	public JsonObject getObject(int index) {
		return (JsonObject) get(index);
	}

}
