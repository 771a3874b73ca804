/*
 * Maps the first three share list positions to calls of activity.shareViaApp. Each call passes a
 * target app package, a label from resources and a store link whose referrer names the channel.
 * Any other position does nothing.
 */
package cn.m15.connectme.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.m15.connectme.R;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
    final InviteActivity activity;

    ShareItemClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        switch (pos) {
        case 0:
            // Positions must match the share list order, since each case hard-codes its target
            // package.
            activity.shareViaApp("com.facebook.katana",
                    activity.getString(R.string.invite_social_app_fb),
                    "https://play.google.com/store/apps/details?id=cn.m15.connectme&referrer=utm_source=ConnectMe_fb&utm_medium=hyperlink&utm_campaign=ConnectMe");
            break;
        case 1:
            // Only this option puts resource text before its link, joined by a space; the other
            // two share the bare link.
            activity.shareViaApp("com.twitter.android",
                    activity.getString(R.string.invite_social_app_twitter),
                    activity.getString(R.string.invite_twitter_content)
                            + " https://play.google.com/store/apps/details?id=cn.m15.connectme&referrer=utm_source=ConnectMe_twitter&utm_medium=hyperlink&utm_campaign=ConnectMe");
            break;
        case 2:
            activity.shareViaApp("com.google.android.apps.plus",
                    activity.getString(R.string.invite_social_app_gplus),
                    "https://play.google.com/store/apps/details?id=cn.m15.connectme&referrer=utm_source=ConnectMe_gplus&utm_medium=hyperlink&utm_campaign=ConnectMe");
            break;
        default:
            break;
        }
    }
}
