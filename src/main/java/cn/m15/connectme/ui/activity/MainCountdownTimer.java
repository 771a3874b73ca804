/*
 * Countdown timer that ignores ticks. When time runs out, it refreshes the main activity's views,
 * dismisses its progress dialog and refreshes its network information, in that order.
 */
package cn.m15.connectme.ui.activity;

import android.os.CountDownTimer;

class MainCountdownTimer extends CountDownTimer {
    final MainActivity activity;

    MainCountdownTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.refreshViews();
        activity.dismissProgress();
        activity.refreshNetworkInfo();
    }

}
