/*
 * Runs once per Timer period; a single Timer thread runs the ticks in turn, so a slow
 * refreshOnUiThread delays the later ones.
 */
package cn.m15.connectme.ui.activity;

import java.util.TimerTask;

/**
 * Runs on the banner Timer's thread, so it only hands the rotation to the UI thread.
 */
class MainTimerTask extends TimerTask {
    final MainActivity activity;

    MainTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshOnUiThread();
    }
}
