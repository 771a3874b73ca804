/*
 * Binds rows of the transfer history cursor to list items. newView inflates an item and stores its
 * child views in a HistoryViewHolder tag. bindView reads the row's columns, fills in the texts and
 * icon, and attaches listeners that open the file or toggle its selection. The activity's
 * packetPositions map holds the first position of each packet id and decides which rows show the
 * select area. Refreshes are suppressed while the activity reports scrolling.
 */
package cn.m15.connectme.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.connectme.R;

import java.text.DateFormat;
import java.util.Date;

class HistoryCursorAdapter extends CursorAdapter {
    final HistoryActivity activity;
    private LayoutInflater inflater;

    HistoryCursorAdapter(HistoryActivity activity, Context context) {
        // Starts with no cursor and no auto-requery; HistoryQueryHandler supplies the cursor later
        // through changeCursor.
        super(context, null, false);
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // newView always sets this tag, so every recycled view has a holder.
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
        int position = cursor.getPosition();
        String id = cursor.getString(cursor.getColumnIndex("packet_id"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
        String path = cursor.getString(cursor.getColumnIndex("local_path"));
        String fileType = cursor.getString(cursor.getColumnIndex("file_type"));
        String sendTag = cursor.getString(cursor.getColumnIndex("is_send"));
        String recvTime = cursor.getString(cursor.getColumnIndex("time"));

        holder.fileNameText.setText(fileName);
        // Size and time are stored as text and parsed as longs; the time is passed to Date as
        // milliseconds since the epoch.
        holder.fileSizeText.setText(Formatter.formatFileSize(activity, Long.parseLong(fileSize)));
        // The is_send column, not file_type, is passed as the listener's type argument; file_type
        // is used for the icon below.
        holder.openArea.setOnClickListener(new FileOpenClickListener(this, path, sendTag));
        holder.checkBox.setOnClickListener(new HistoryItemClickListener(this, path));
        String deviceName = cursor.getString(cursor.getColumnIndex("friend"));
        holder.friendName.setText(deviceName);
        holder.timeText.setText(DateFormat.getDateInstance().format(new Date(Long.parseLong(recvTime))));
        holder.openArea.setBackgroundResource(R.drawable.activated_background_holo_light_transparent);
        holder.selectArea.setVisibility(View.VISIBLE);

        // Only the first row of each packet shows the select area
        if (!activity.packetPositions.containsKey(id)
                || position != ((Integer) activity.packetPositions.get(id)).intValue()) {
            // With rows 0 to 2 holding packet ids A, A and B, the map holds A at 0 and B at 2, so
            // rows 0 and 2 show the area and row 1 hides it.
            holder.selectArea.setVisibility(View.GONE);
        } else {
            holder.selectArea.setVisibility(View.VISIBLE);
        }
        // file_type must parse as an int for the activity's icon lookup.
        activity.bindItemIcon(path, Integer.parseInt(fileType), holder.fileTypeIcon);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with no parent; the list attaches the returned view itself.
        View view = inflater.inflate(R.layout.item_history_list, null);
        HistoryViewHolder holder = new HistoryViewHolder();
        holder.selectArea = (RelativeLayout) view.findViewById(R.id.select_area);
        holder.thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
        holder.friendName = (TextView) view.findViewById(R.id.text_friendname);
        holder.timeText = (TextView) view.findViewById(R.id.text_transfer_time);
        holder.fileTypeIcon = (ImageView) view.findViewById(R.id.img_filetype);
        holder.fileNameText = (TextView) view.findViewById(R.id.text_filename);
        holder.fileSizeText = (TextView) view.findViewById(R.id.text_filesize);
        holder.checkBox = (CheckBox) view.findViewById(R.id.check_item_history);
        holder.openArea = (RelativeLayout) view.findViewById(R.id.open_area);
        view.setTag(holder);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // While the list scrolls, notifications are dropped, including those from item
        // clicks. The list redraws only on a notification after scrolling stops.
        if (activity.scrolling) {
            return;
        }
        super.notifyDataSetChanged();
    }
}
