/*
 * Makes the activity's final image visible as soon as the animation it listens to starts, so the
 * image stays on screen for the whole animation.
 */
package cn.m15.connectme.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class GuideShowListener extends AnimatorListenerAdapter {
    final GuideAnimationActivity activity;

    GuideShowListener(GuideAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        activity.finalImage.setVisibility(View.VISIBLE);
    }
}
