/*
 * Runs on a separate thread started by GuideEndListener. It waits two seconds, then finishes the
 * guide activity with a zoom exit animation. If the thread is interrupted, the finish is skipped.
 */
package cn.m15.connectme.ui.activity;

import cn.m15.connectme.R;

class FinishActivityRunnable implements Runnable {
    final GuideEndListener owner;

    FinishActivityRunnable(GuideEndListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
            owner.activity.finish();
            owner.activity.overridePendingTransition(0, R.anim.zoom_exit);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
