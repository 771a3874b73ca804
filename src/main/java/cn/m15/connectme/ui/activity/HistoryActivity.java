/*
 * Lists transfer history from ConversationColumns.CONTENT_URI: HistoryQueryHandler starts the
 * query and HistoryCursorAdapter, built with this activity, shows the rows. The adapter can call
 * the package-visible selection methods, which keep chosen files keyed by absolute path, and
 * bindItemIcon for each row. The delete menu item hands the selection to TransferRecords,
 * re-queries and clears it. Thumbnails come from an ImageLoader that pauses with the activity and
 * stops loading during flings.
 */
package cn.m15.connectme.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;

import cn.m15.connectme.R;
import cn.m15.connectme.download.ConversationColumns;
import cn.m15.connectme.download.TransferRecords;
import cn.m15.connectme.utils.ThumbnailHelper;

import unnamed.ImageLoader;

public class HistoryActivity extends BaseActivity 
        implements AbsListView.OnScrollListener {

    private HistoryQueryHandler queryHandler;
    HistoryCursorAdapter historyAdapter;
    HashMap packetPositions;
    private ImageLoader imageLoader;
    /**
     * Keyed by absolute path, so adding the same file again replaces the entry.
     */
    private HashMap selectedFiles;
    /**
     * True while the list is touch-scrolling or flinging, set in onScrollStateChanged.
     */
    boolean scrolling;
    View emptyView;

    private void loadHistory() {
        // Token 0 with no projection, selection or sort, so every row comes back; results arrive
        // later through HistoryQueryHandler.
        queryHandler.startQuery(0, null, ConversationColumns.CONTENT_URI, null, null, null, null);
    }

    void addSelectedFile(File file) {
        selectedFiles.put(file.getAbsolutePath(), file);
    }

    boolean isSelected(String path) {
        return selectedFiles.containsKey(path);
    }

    final void removeSelectedFile(String path) {
        selectedFiles.remove(path);
    }

    final void bindItemIcon(String path, int fileType, ImageView icon) {
        // Types 0 and 1 show a placeholder that the loader replaces, 2 a music icon, 3 the icon
        // read from the file itself, and 4 or any other value a document icon. imageLoader is
        // assigned only at the end of onCreate, hence the null checks.
        if (icon == null)
            return;
        switch (fileType) {
            case 0:
                icon.setImageResource(R.drawable.icon_img_bg);
                if (imageLoader != null)
                    imageLoader.loadImage(path, icon);
                break;
            case 1:
                icon.setImageResource(R.drawable.icon_img_bg);
                if (imageLoader != null)
                    imageLoader.loadImage(path, icon);
                break;
            case 2:
                icon.setImageResource(R.drawable.ic_filetype_music);
                break;
            case 3:
                icon.setBackgroundColor(Color.TRANSPARENT);
                icon.setImageDrawable(ThumbnailHelper.getApkIcon(getPackageManager(), path));
                break;
            case 4:
            default:
                icon.setImageResource(R.drawable.ic_filetype_doc);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        selectedFiles.clear();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        packetPositions = new HashMap();
        selectedFiles = new HashMap();
        ListView listView = (ListView) findViewById(R.id.history_files);
        historyAdapter = new HistoryCursorAdapter(this, this);
        listView.setAdapter(historyAdapter);
        listView.setOnScrollListener(this);
        queryHandler = new HistoryQueryHandler(this, getContentResolver());
        loadHistory();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen width less 25 dp, truncated to int; e.g. 1080 px at density 3 gives 1080 - 75 =
        // 1005, and a quarter, 251, goes to the thumbnail cache.
        int unpaddedScreenwidth = metrics.widthPixels - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
        imageLoader = ThumbnailHelper.newThumbnailCache(unpaddedScreenwidth / 4);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // The selection is cleared only after processFiles, since values() is a live view
                // that clear would empty.
                TransferRecords.processFiles(this, false, selectedFiles.values(), null);
                loadHistory();
                selectedFiles.clear();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // onResume only unpauses; loading is switched back on by onScrollStateChanged when the
        // scroll state next changes to anything but a fling.
        imageLoader.setLoadEnabled(false);
        imageLoader.setPaused(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        imageLoader.setPaused(false);
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Here loading is disabled only for a fling, so slow touch scrolling still loads
        // thumbnails.
        scrolling = (scrollState != SCROLL_STATE_IDLE);
        if (scrollState == SCROLL_STATE_FLING)
            imageLoader.setLoadEnabled(false);
        else
            imageLoader.setLoadEnabled(true);
    }

}
