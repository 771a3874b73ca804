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
        // A path that is not selected is selected, and a selected one is unselected. The
        // list then refreshes unless refresh is suspended.
        boolean isSelected = adapter.activity.isSelected(path);
        if (!isSelected) {
            adapter.activity.addSelectedFile(fileNew);
        } else {
            adapter.activity.removeSelectedFile(path);
        }
        adapter.notifyDataSetChanged();
    }
}
