/*
 * Finishes a file upload: given the client's original path and upload_result, which is used as the
 * local path of the received file, it answers code 0, or code 1 with a message when upload_result
 * is empty. A successful upload is logged as a sent transfer record through a batch on the
 * transfer provider, then made visible to media apps. Ringtone uploads get a MediaStore audio row
 * flagged by the folder named in the client path; other uploads are handed to the media scanner. A
 * failure while recording the transfer is printed and does not change the response.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.download.TransferRecords;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadResultHandler extends ActionBase {

    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map args) {
        HttpResponse response;
        Map<String, String> params = request.getParams();
        String path = params.get("path");
        String upload_result = params.get("upload_result");
        // Only path is mandatory; a missing upload_result still returns a normal JSON body with
        // code 1.
        if (path == null) {
            response = errorResponse();
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            
            // No upload result provided
            if (TextUtils.isEmpty(upload_result)) {
                map.put("code", 1);
                map.put("msg", Messages.get("upload_failed"));
            } else {
                // Report
                StatUtils.report("", "con_uplo_suc", "", "");
                map.put("upload_result", upload_result);
                map.put("code", 0);

                try {
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    // The record uses the current time and a File for upload_result; any exception
                    // from building or applying the batch is only printed.
                    operations.add(TransferRecords.buildSentInsert(
                            context.getResources().getString(2131230780), new File(upload_result),
                            System.currentTimeMillis()));
                    MyApplication.instance.getContentResolver()
                            .applyBatch("cn.m15.connectme.provider.Transfer", operations);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Upload success, update MediaStore
                if (!TextUtils.isEmpty(params.get("is_ringtone")) && params.get("is_ringtone").equals("1")) {
                    File file = new File(upload_result);
                    // The extension is taken from the encoded path and mapped to a MIME type
                    // below; an unknown extension gives a null MIME type.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(upload_result));
                    
                    ContentValues values = new ContentValues();
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    boolean isRingtone = false;
                    boolean isNotification = false;
                    boolean isAlarm = false;

                    retr.setDataSource(upload_result);

                    // The category comes from the client's path, not from upload_result, and only
                    // the first match applies; "/sdcard/Ringtones/a.mp3" lowercases to contain
                    // "/ringtones/" and sets only IS_RINGTONE, while a path with none of these
                    // folders leaves all three flags false.
                    String pathlower = path.toLowerCase();

                    if (pathlower.indexOf("/ringtone/") != -1 ||
                            pathlower.indexOf("/ringtones/") != -1) {
                        isRingtone = true;
                    } else if (pathlower.indexOf("/notification/") != -1 ||
                            pathlower.indexOf("/notifications/") != -1) {
                        isNotification = true;
                    } else if (pathlower.indexOf("/alarm/") != -1 ||
                            pathlower.indexOf("/alarms/") != -1) {
                        isAlarm = true;
                    }

                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, file.getName());
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                    values.put(MediaStore.Audio.AudioColumns.ARTIST,
                            retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                    values.put(MediaStore.Audio.AudioColumns.DURATION,
                            retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    // Metadata is already copied into values, so releasing here loses nothing; a
                    // release failure is only printed.
                    try {
                        retr.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, isRingtone);
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, isNotification);
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, isAlarm);
                    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                    // getContentUriForPath picks the audio table for the file's storage volume,
                    // and a new row is inserted there without looking for an existing one.
                    Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                    context.getContentResolver().insert(contentUri, values);
                } else {
                    // Other uploads are left to the media scanner, which reads the file's details
                    // itself.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(upload_result))));
                }
            }
            response = jsonResponse(JsonUtil.toJson(map));
        }
        return response;
    }
}
