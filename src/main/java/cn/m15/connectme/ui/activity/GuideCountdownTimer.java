/*
 * Countdown timer whose only action is to show the guide result when time runs out; ticks do
 * nothing. GuideNetworkReceiver cancels it if a network state arrives first.
 */
package cn.m15.connectme.ui.activity;

import android.os.CountDownTimer;

class GuideCountdownTimer extends CountDownTimer {
    final GuideAnimationActivity activity;

    GuideCountdownTimer(GuideAnimationActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.showGuideResult();
    }

}
