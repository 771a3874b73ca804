/*
 * When the guide animation ends, starts a plain thread running FinishActivityRunnable, so the
 * two-second wait before finishing does not block the calling thread.
 */
package cn.m15.connectme.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class GuideEndListener extends AnimatorListenerAdapter {
    final GuideAnimationActivity activity;

    GuideEndListener(GuideAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        new Thread(new FinishActivityRunnable(this)).start();
    }
}
