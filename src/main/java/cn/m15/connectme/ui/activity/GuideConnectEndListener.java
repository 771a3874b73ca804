/*
 * Makes the two step texts visible only on the end callback, so they appear after the animation
 * has finished. AnimatorListenerAdapter leaves the other animation callbacks empty.
 */
package cn.m15.connectme.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * When the connect animation ends, the two steps for the browser are shown beside the address.
 */
class GuideConnectEndListener extends AnimatorListenerAdapter {
    final GuideAnimationActivity activity;

    GuideConnectEndListener(GuideAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.stepOneText.setVisibility(View.VISIBLE);
        activity.stepTwoText.setVisibility(View.VISIBLE);
    }
}
