package cn.m15.connectme.ui.activity;

import android.view.View;

import java.io.File;

class HistoryItemClickListener implements View.OnClickListener {
    final String path;
    final HistoryCursorAdapter adapter;

    HistoryItemClickListener(HistoryCursorAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        File fileNew = new File(path);
        // A path that is not selected is passed to openFile, and a selected one is unselected. The
        // list then refreshes unless refresh is suspended.
        boolean isSelected = HistoryActivity.isPathSelected(adapter.activity, path);
        if (!isSelected) {
            HistoryActivity.openFile(adapter.activity, fileNew);
        } else {
            adapter.activity.unselectPath(path);
        }
        adapter.notifyDataSetChanged();
    }
}
