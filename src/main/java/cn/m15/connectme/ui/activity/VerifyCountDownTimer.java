/*
 * onFinish fires once after millisInFuture unless the timer is cancelled first, and only then
 * finishes VerifyDialogActivity; the interval matters only for ticks, and ticks are ignored.
 */
package cn.m15.connectme.ui.activity;

import android.os.CountDownTimer;

/**
 * Ticks do nothing. When time runs out the dialog closes undecided, so the request is cancelled.
 */
class VerifyCountDownTimer extends CountDownTimer {
    final VerifyDialogActivity activity;

    VerifyCountDownTimer(VerifyDialogActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.finish();
    }

}
