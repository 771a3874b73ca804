/*
 * Serves image lists from external MediaStore in two layouts chosen by sort_type: 0 groups images
 * by album (bucket), and 1 groups them by the local day they were added. A bucket_id of "0" asks
 * for the list of groups, and any other value asks for the images of the group it names. A client
 * therefore fetches groups first and then sends a group's bucket_id back. Every row passes through
 * isImagePath, which checks its file extension.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.m15.connectme.utils.FileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhotoListAction extends ActionBase {
    /** 查询字段 */
    private static final String[] imageProjection = {
            ImageColumns._ID,
            ImageColumns.BUCKET_ID, ImageColumns.DISPLAY_NAME, ImageColumns.DATA,
            ImageColumns.DATE_ADDED, ImageColumns.DATE_MODIFIED };
    /** 查询字段 */
    private static final String[] bucketProjection = { "bucket_id AS _id",
            "_data",
            "count(_id) as sum", "bucket_display_name" };
    /**
     * Turns date_added, in seconds since the epoch, into a local "yyyy-MM-dd" day string;
     * queryDateGroups uses the same expression as its GROUP BY key.
     */
    private static final String[] dateProjection = { "strftime(\"%Y-%m-%d\", date_added, \"unixepoch\", \"localtime\")" };
    /**
     * 根据名字升序
     */
    private static final Comparator byNameComparator = new NameComparator();
    /** Images content URI */
    private Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Context context;

    private ArrayList listAllBuckets(Context context) {
        ArrayList photoList = new ArrayList();
        Cursor data = queryBuckets(context);//查询所有的相册
        if (data != null) {
            //相机图片放在前面，其他图片放在后面
            ArrayList previlegeBuckets = new ArrayList();
            try {
                while (data.moveToNext()) {
                    //只过滤出图片
                    if (isImagePath(data.getString(1)) == false)
                        continue;
                    Map map = new HashMap();
                    // Column positions follow bucketProjection: 0 the bucket id, 1 the _data path
                    // of one image in the bucket, 2 the image count, 3 the display name.
                    map.put("bucket_id", data.getString(0));
                    map.put("path", data.getString(1));
                    map.put("sum", data.getString(2));
                    map.put("name", data.getString(3));
                    //若是相机目录的图片则放到最前面的列表
                    if (data.getString(1).contains("DCIM/Camera"))
                        previlegeBuckets.add(map);
                    else
                        photoList.add(map);
                }
            } catch (Exception e) {
            }
            // Reached even after an exception while reading rows, because that exception is
            // swallowed, so the albums collected so far are still sorted and returned.
            data.close();
            //其他相册图片按名字升序
            Collections.sort(photoList, byNameComparator);
            //相机图片放在前面
            photoList.addAll(0, previlegeBuckets);
        }

        return photoList;
    }

    /**
     * Maps rows shaped by imageProjection (0 id, 1 bucket id, 2 display name, 3 path, 4 date
     * added, 5 date modified) to photo maps and closes the cursor; a null cursor yields an empty
     * list.
     */
    private ArrayList cursorToPhotos(Cursor data) {
        ArrayList photoList = new ArrayList();
        if (data != null) {
            while (data.moveToNext()) {
                //只过滤出图片
                if (isImagePath(data.getString(3)) == false)
                    continue;
                Map map = new HashMap();
                map.put("pic_id", data.getString(0));
                map.put("bucket_id", data.getString(1));
                map.put("name", data.getString(2));
                map.put("path", data.getString(3));
                // last_time prefers date_modified and falls back to date_added when date_modified
                // is null.
                map.put("last_time", data.getString(5) == null ? data
                        .getString(4) : data.getString(5));
                photoList.add(map);
            }
            data.close();
        }
        return photoList;
    }

    private ArrayList listDateGroups(){
        ArrayList dateGroup=new ArrayList();
        Cursor dateGroups=queryDateGroups();
        if(dateGroups!=null){
            while(dateGroups.moveToNext()){
                String groupName=dateGroups.getString(0);
                Map map=new HashMap();
                map.put("name",groupName);
                // The day string doubles as bucket_id, so the client sends it back with sort_type
                // 1 to get that day's images.
                map.put("bucket_id",groupName);
                dateGroup.add(map);
            }
            dateGroups.close();
        }
        return dateGroup;
    }

    private ArrayList listPhotosOnDate(String date){
        return cursorToPhotos(queryPhotosOnDate(date));
    }

    private Cursor queryDateGroups() {
        // The resolver wraps the selection in parentheses. The ")" here therefore closes the WHERE
        // clause, and the appended GROUP BY (...) takes the resolver's closing parenthesis, giving
        // one row per day, newest first.
        return MediaStore.Images.Media.query(context.getContentResolver(),
                imageUri, dateProjection, "_size"+"!=0) GROUP BY (strftime(\"%Y-%m-%d\", date_added, \"unixepoch\", \"localtime\")",
                null, ImageColumns.DATE_ADDED + " DESC");
    }

    private ArrayList listBucketPhotos(String bucketId) {
        return cursorToPhotos(queryBucketPhotos(bucketId));
    }

    /** 查看图片缩略图 */
    private Cursor queryBuckets(Context context) {
        // Uses the same parenthesis trick as queryDateGroups but groups by bucket_id, giving one
        // row per album with count(_id) as sum, ordered by display name.
        return MediaStore.Images.Media.query(this.context.getContentResolver(),
                imageUri, bucketProjection, "_size"
                        + "!=0) GROUP BY (bucket_id", null,
                ImageColumns.BUCKET_DISPLAY_NAME);
    }

    /** 查询图片 */
    private Cursor queryBucketPhotos(String bucketId) {
        return MediaStore.Images.Media.query(context.getContentResolver(),
                imageUri, imageProjection, "_size" + " > 0"
                        + " AND " + ImageColumns.BUCKET_ID + " = ?",
                new String[] { bucketId },
                ImageColumns.DATE_ADDED + " DESC");
    }


    private Cursor queryPhotosOnDate(String dateStr){
        Cursor cursor=null;
        // Parses in the default time zone, so start is local midnight of the given day in
        // milliseconds and end is 86,400,000 ms later.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date date=sdf.parse(dateStr);
            long start=date.getTime();
            long end=start+24*3600*1000;
            // Keeping the first 10 digits of a 13-digit millisecond value is the same as dividing
            // by 1000, which gives the seconds that date_added uses; both bounds are compared
            // exclusively.
            String stringStart=String.valueOf(start).substring(0,10);
            String stringEnd=String.valueOf(end).substring(0, 10);
            cursor = MediaStore.Images.Media.query(context.getContentResolver(),
                    imageUri, imageProjection, "_size" + "> 0" + " AND " + ImageColumns.DATE_ADDED + " > " + stringStart + " AND " + ImageColumns.DATE_ADDED  + " < " + stringEnd,
                    null, ImageColumns.DATE_ADDED + " DESC");
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d(">>>PhotosServerAction","parseDateError");
        }
        // The cursor stays null when dateStr is not in yyyy-MM-dd form, and cursorToPhotos then
        // returns an empty list.
        return cursor;
    }

    /**
     * 判断是否为图片格式
     */
    private boolean isImagePath(String path) {
        // Only the extension decides: a path whose extension maps to a MIME type beginning with
        // "image/" passes, and an unknown extension gives a null type and fails.
        String fileExtension = FileUtils.getFileExtension(path);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension(fileExtension);
        return mimeType != null && mimeType.matches("image/.+");
    }

    @Override
    public HttpResponse handle(Context context, ActionRequest ar, Map files) {
        Map parms=ar.getParams();
        ArrayList list=new ArrayList();
        // Must come before the switch, because every query method reads this field, and
        // queryBuckets ignores its own parameter in favour of it.
        this.context=context;
        Map map=new HashMap();
        // A sort_type other than 0 or 1 falls to default and returns an empty photos list with
        // count 0 and code 0.
        int  sort_type=Integer.parseInt((String) parms.get("sort_type"));
        switch (sort_type){
            case 0:
                String bucket_id=(String)parms.get("bucket_id");
                if(bucket_id.equals("0"))
                    list=listAllBuckets(context);
                else
                    list=listBucketPhotos(bucket_id);
                break;
            case 1:
                String date=(String)parms.get("bucket_id");
                if(date.equals("0"))
                    list=listDateGroups();
                else
                    list=listPhotosOnDate(date);
                break;
            default:
                break;
        }
        map.put("photos", list);
        map.put("count", list.size());
        map.put("code", 0);
        return jsonResponse(JsonUtil.toJson(map));
    }
}
