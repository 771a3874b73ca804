/*
 * Returns one page of a bucket's videos as JSON, newest first, optionally filtered to names
 * containing a keyword. Each entry gives path, ID, name, formatted size, add time in milliseconds
 * with a formatted form, and formatted duration. Rows whose file no longer exists are left out, so
 * a page can hold fewer than count entries.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.m15.connectme.utils.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListRequest extends ActionBase {

	private static final String[] columns = {
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.SIZE,
			MediaStore.Video.Media.DATE_ADDED,
			MediaStore.Video.Media.DURATION
	};

	@Override
	public HttpResponse handle(Context context, ActionRequest request,
			Map files) {
		Uri content = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Map params = request.getParams();
		String bucketId = (String) params.get("bucket_id");
		String offset = (String) params.get("offset");
		String count = (String) params.get("count");
		String keyword = (String) params.get("keyword");
		// A missing or non-numeric offset or count makes parseInt throw NumberFormatException.
		int offsetInt = Integer.parseInt(offset);
		int countInt = Integer.parseInt(count);
		// Request values are bound as arguments, never joined into the SQL text
		String where = MediaStore.Video.Media.BUCKET_ID + " = ?";
		// String.valueOf turns a missing bucket_id into the text null rather than a null argument.
		String[] whereArgs = { String.valueOf(bucketId) };
		if (keyword != null && keyword.length() > 0) {
			where += " AND " + MediaStore.Video.Media.DISPLAY_NAME + " like ?";
			// For keyword cat the bound value is %cat%, which matches any display name containing
			// cat; % or _ inside the keyword still act as wildcards.
			whereArgs = new String[] { String.valueOf(bucketId), "%" + keyword + "%" };
		}
		// LIMIT and OFFSET ride on the sort argument, built from the parsed ints, so only numbers
		// reach the SQL text. For count 20 and offset 40 this gives DESC LIMIT '20' OFFSET '40',
		// which is rows 41 to 60.
		String sort = MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT '" + countInt + "' OFFSET '" + offsetInt + "'";
		Map data = new HashMap();
		Cursor cursor = context.getContentResolver().query(content, columns, where, whereArgs, sort);
		if (cursor != null) {
			List list = new ArrayList();
			while (cursor.moveToNext()) {
				Map map = new HashMap();
				String path = cursor.getString(0);
				File file = new File(path);
				// This costs one file-system check per row, and skipped rows still count toward
				// the page's limit.
				if (file.exists()) {
					map.put("path", path);
					map.put("id", cursor.getLong(1));
					map.put("name", cursor.getString(2));
					map.put("size", FormatUtils.formatFileSize(cursor.getLong(3)));
					long val = cursor.getLong(4);
					// DATE_ADDED is in seconds, so multiplying by 1000 gives milliseconds; for
					// example, 1,500,000,000 becomes 1,500,000,000,000.
					map.put("date_add" ,val*1000);
					map.put("df" ,FormatUtils.formatDateTime(val*1000));
					map.put("duration" ,FormatUtils.formatDuration(cursor.getLong(5)));
					list.add(map);
				}
			}
			cursor.close();	
			data.put("code", 0);
			data.put("list", list);
		} else {
			data.put("code", 1);
			data.put("msg", Messages.get("no_items"));
		}
		String body = JsonUtil.toJson(data);
		return jsonResponse(body);
	}
}
