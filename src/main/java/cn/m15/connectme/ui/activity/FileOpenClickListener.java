/*
 * Opens a history entry's file in a chooser of apps that can view it. If the file is gone, it
 * tells the user, rescans the path and deletes the file's transfer record. The adapter's activity
 * is the context for every one of these calls.
 */
package cn.m15.connectme.ui.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.m15.connectme.R;
import cn.m15.connectme.download.TransferRecords;
import cn.m15.connectme.utils.FileUtils;

import java.io.File;
import java.util.Locale;

class FileOpenClickListener implements View.OnClickListener {
    final String path;
    final String fileType;
    final HistoryCursorAdapter adapter;

    FileOpenClickListener(HistoryCursorAdapter adapter, String path, String fileType) {
        this.adapter = adapter;
        this.path = path;
        this.fileType = fileType;
    }

    @Override
    public void onClick(View v) {
        // Sent items of media type 3 are not opened when clicked
        if (3 == FileUtils.getMediaType(path) && fileType.equals("1")) {
            return;
        }

        File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            // The extension is lowercased with a fixed English locale, so "PHOTO.JPG" gives "jpg"
            // whatever the device locale is. A null extension goes to the MIME lookup unchanged.
            String ext = FileUtils.getFileExtension(file.getName());
            if (null != ext) {
                ext = ext.toLowerCase(Locale.ENGLISH);
            }
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            intent.setDataAndType(uri, type);
            // A chooser with no title asks the user to pick a viewer each time instead of using a
            // default one.
            Intent intentChooser = Intent.createChooser(intent, null);
            adapter.activity.startActivity(intentChooser);
        } else {
            Toast.makeText(adapter.activity, R.string.history_file_not_exist, Toast.LENGTH_SHORT).show();
            // Rescanning the missing path lets the media store update its entry, and deleting the
            // record removes the row from history.
            MediaScannerConnection.scanFile(adapter.activity, new String[] {
                file.getAbsolutePath()
            }, null, null);
            TransferRecords.deleteFileRecord(adapter.activity, path, null);
        }
    }
}
