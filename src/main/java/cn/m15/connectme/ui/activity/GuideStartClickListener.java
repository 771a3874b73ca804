/*
 * On click, opens the guide animation screen and finishes this guide screen, so pressing back from
 * the animation does not return here.
 */
package cn.m15.connectme.ui.activity;

import android.content.Intent;
import android.view.View;

class GuideStartClickListener implements View.OnClickListener {
    final GuideMainActivity activity;

    GuideStartClickListener(GuideMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GuideAnimationActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
