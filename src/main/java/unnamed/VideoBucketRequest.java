/*
 * Handles a request for the device's video folders. It queries external videos grouped by bucket,
 * skipping zero-size files, and returns JSON with code 0 and a groups list. Each group gives the
 * bucket's ID, name, one file path, video count and total bytes. A null cursor gives code 1 with
 * the no_items message.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoBucketRequest extends ActionBase {
	
	/**
	 * Read by index 0 to 4 in handle, so the order must match: bucket ID as _id, the path of one
	 * row in the group (SQLite picks which), the count aliased sum, the size total, and the bucket
	 * name.
	 */
	private static final String[] columns = {
		MediaStore.Video.Media.BUCKET_ID + " AS " + BaseColumns._ID,
		MediaStore.Video.Media.DATA,
		"count(" + MediaStore.Video.Media._ID + ") as sum",
		"sum(_size)",
		MediaStore.Video.Media.BUCKET_DISPLAY_NAME
	};

	@Override
	public HttpResponse handle(Context context, ActionRequest request, Map files) {
		Map data = new HashMap(); 
		Uri content = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// The selection closes the WHERE clause itself to append a GROUP BY per bucket
		Cursor cursor = context.getContentResolver().query(content, columns, "_size!=0) GROUP BY (bucket_id", null, null);
		if (cursor != null) {
			List groups = new ArrayList();
			// Each row is one bucket; no videos still gives code 0 with an empty groups list.
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String thumb = cursor.getString(1);
				int count = cursor.getInt(2);
				long size = cursor.getLong(3);
				String name = cursor.getString(4);

				Map group = new HashMap();
				group.put("bucket_id", id);  
				group.put("bucket_name", name);
				group.put("path", thumb);
				group.put("count", count);
				group.put("size", size);
				groups.add(group);  
			} 
			data.put("groups", groups);
			data.put("code", 0);
			cursor.close();	
		} else {
			data.put("code", 1);
			data.put("msg", Messages.get("no_items"));
		}
		String body = JsonUtil.toJson(data);
		return jsonResponse(body);
	}
}
