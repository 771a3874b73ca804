/*
 * Holds the child views of one history list item; newView finds them once and bindView reuses them
 * through the view's tag.
 */
package cn.m15.connectme.ui.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class HistoryViewHolder {
    RelativeLayout selectArea;
    ImageView thumbnail;
    TextView friendName;
    TextView timeText;
    ImageView fileTypeIcon;
    TextView fileNameText;
    TextView fileSizeText;
    CheckBox checkBox;
    RelativeLayout openArea;
}
