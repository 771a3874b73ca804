/*
 * Receives the asynchronous history query result and installs it in the activity's adapter. For a
 * non-empty cursor, it first scans every row to record in packetPositions the first position of
 * each packet id. It then swaps the cursor in and forces a refresh.
 */
package cn.m15.connectme.ui.activity;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;
import android.view.ViewStub;

import cn.m15.connectme.R;

@SuppressLint("HandlerLeak")
public class HistoryQueryHandler extends AsyncQueryHandler {
    final HistoryActivity activity;

    public HistoryQueryHandler(HistoryActivity activity, ContentResolver cr) {
        super(cr);
        this.activity = activity;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // For a null or empty result, the adapter gets no rows and the empty view is shown. Its stub
        // is inflated only the first time.
        if (null == cursor || cursor.getCount() == 0) {
            activity.historyAdapter.changeCursor(cursor);
            if (null == activity.emptyView) {
                ViewStub viewStub = (ViewStub) activity.findViewById(R.id.layout_status_history);
                activity.emptyView = viewStub.inflate();
            }
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            // The map is rebuilt for each query, so positions from an older cursor never linger.
            activity.packetPositions.clear();
            // The scan leaves the cursor past its last row. No reset is needed, because the
            // adapter moves the cursor to each position itself.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("packet_id"));
                if (!activity.packetPositions.containsKey(id)) {
                    activity.packetPositions.put(id, cursor.getPosition());
                }
            }
            activity.historyAdapter.changeCursor(cursor);
            activity.historyAdapter.notifyDataSetChanged();
        }
    }
}
