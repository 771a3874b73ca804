package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import cn.m15.connectme.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Returns a list of music.
 * 
 */
public class MusicListHandler extends ActionBase {

	@Override
	public HttpResponse handle(Context context, ActionRequest request, Map files) {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		ContentResolver resolver = context.getContentResolver(); 
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri, PROJECTION, null, null, 
        		MediaStore.Audio.AudioColumns.DATE_ADDED); 
		if (cursor != null) {

			ArrayList<Map<String, Object>> musics = new ArrayList<Map<String, Object>>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<String, Object> music = new HashMap<String, Object>();
				
				String id = cursor.getString(0);
       			String name = cursor.getString(1);
       			String date = cursor.getString(2);
       			long size = cursor.getLong(3);
       			long duration = cursor.getLong(4);
       			String path = cursor.getString(5);
       			// path maby not exist
       			if (path == null || path.startsWith("/system") || !(new File(path).exists())) {
       				cursor.moveToNext();
       				continue;
       			}
       			String type = FileUtils.getFileExtension(path);
       			String artist = cursor.getString(6);
       			
       			music.put("id", id);
       			music.put("name", name);
       			music.put("last_time", date);
       			music.put("size", size);
       			music.put("duration", duration);
       			music.put("path", path);
       			music.put("type", type);
       			music.put("artist", artist);

				musics.add(music);
				cursor.moveToNext();
			}
			cursor.close();

			resultMap.put("code", 0);
			resultMap.put("upload_path", FileUtils.getCategoryDirectory(context, 2));
			resultMap.put("musics", musics);
		} else {
			resultMap.put("code", 1);
			resultMap.put("msg", Messages.get("no_items"));
		}

		String body = JsonUtil.toJson(resultMap);
		return jsonResponse(body);
	}

	//下面表示你要查询的字段
	private static final String[] PROJECTION = { 
        Media._ID,//ID
        Media.DISPLAY_NAME, //名字 
        Media.DATE_ADDED, //日期
        Media.SIZE,//大小
        Media.DURATION,//时长
        Media.DATA, //路径 
        Media.ARTIST //歌手
	};
}
