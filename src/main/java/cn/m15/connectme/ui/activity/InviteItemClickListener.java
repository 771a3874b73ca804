package cn.m15.connectme.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class InviteItemClickListener implements AdapterView.OnItemClickListener {
    final InviteActivity activity;

    InviteItemClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Positions must follow the invite list order: 0 SMS, 1 email, 2 the app file. Any other
        // position is ignored.
        switch (pos) {
        case 0:
            activity.sendSms();
            break;
        case 1:
            activity.sendEmail();
            break;
        case 2:
            activity.sendAppFile();
            break;
        default:
            break;
        }
    }
}
