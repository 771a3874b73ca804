/*
 * Runs the save of one captured picture as a background task. onPreExecute sets
 * CameraActivity.isPaused so the camera callback drops further captures. savePicture decodes,
 * rotates and writes the image on a worker thread. handleSavedPath then runs on the main thread:
 * it sends a save frame with the path, restarts the preview and clears the flag, even when saving
 * failed and no frame is sent.
 */
package cn.m15.connectme.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;

import cn.m15.connectme.utils.CameraServers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import unnamed.ServerManager;
import unnamed.JsonUtil;

/**
 * Decodes, rotates, re-encodes and writes a picture off the main thread, then reports the path on
 * the main thread. The result is null when the bytes do not decode or the file cannot be written.
 */
class SavePictureTask extends AsyncTask<PictureData, Void, String> {
    private WeakReference<Bitmap> bitmapRef;
    final CameraActivity activity;

    public SavePictureTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(PictureData... params) {
        return this.savePicture(params);
    }

    @Override
    protected void onPostExecute(String path) {
        this.handleSavedPath(path);
    }

    @Override
    protected void onPreExecute() {
        CameraActivity.isPaused = true;
    }

    /**
     * Only params[0] is used. Write errors are printed, and null is returned.
     */
    protected String savePicture(PictureData... params) {
        String path = null;
        Bitmap bitmap;
        Matrix matrix;
        SimpleDateFormat simpleDateFormat;
        ByteArrayInputStream isBm = null;
        FileOutputStream fileOutputStream = null;
        byte[] bytes;
        File file;
        PictureData data;

        // Get Bitmap from data
        data = params[0];
        // data.data must not be null, since its length is read here.
        bitmap = BitmapFactory.decodeByteArray(data.data, 0, data.data.length);

        // Rotate bitmap and compress bitmap to JPEG
        if (null != bitmap) {
            matrix = new Matrix();
            // postRotate turns by data.rotation degrees, and createBitmap builds a new filtered
            // bitmap of the rotated size, so for 90 or 270 a 640x480 input becomes 480x640.
            matrix.postRotate(data.rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmapRef = new WeakReference<Bitmap>(bitmap);
            byte[] content = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes at JPEG quality 65 out of 100, which trades detail for a smaller file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 65, baos);
            content = baos.toByteArray();
            isBm = new ByteArrayInputStream(content);
            String filename;
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            // The name carries the time only to the second, so two saves in the same second share
            // a name and the later write replaces the earlier file.
            filename = "camera_" + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";

            // "/sdcard/DCIM/...."
            path = Environment.getExternalStorageDirectory() + "/DCIM/" + filename;
            // The encoded bytes are copied to the file through a 1024-byte buffer; each read
            // returns up to 1024 bytes, and -1 at the end.
            bytes = new byte[1024];
            file = new File(path);
            if (!file.exists()) {
                try {
                    file.getParentFile().mkdir();
                    file.getParentFile().createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    file.getParentFile().delete();
                    file.getParentFile().createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Any write error sets path to null, so no frame is sent for this picture.
            try {
                fileOutputStream = new FileOutputStream(file);
                int read;
                while (-1 != (read = isBm.read(bytes))) {
                    fileOutputStream.write(bytes, 0, read);
                }
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                path = null;
            } finally {
                // Both streams are closed whether or not the write succeeded; the output stream is
                // still null if opening it failed, hence the check.
                try {
                    isBm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return path;
    }

    protected void handleSavedPath(String path) {
        HashMap<String, Object> map;
        String json;

        // Only a successful save is announced, as a JSON text frame with code 0, action "save" and
        // the path.
        if (null != path) {
            map = new HashMap<String, Object>();
            map.put("code", 0);
            map.put("action", "save");
            map.put("path", path);
            json = JsonUtil.toJson(map);
            ServerManager.getInstance().sendFrameText(json);
        }
        // The preview is restarted on every outcome, because the camera stops previewing after a
        // picture is taken.
        CameraServers.getInstance().restartPreview();

        // The flag is cleared last, so the camera callback accepts new captures only once the
        // preview is back.
        CameraActivity.isPaused = false;
    }
}
