/*
 * Touches a view, so run it on the UI thread; banners must not be empty. Example: with three
 * banners, index 2 wraps to 0.
 */
package cn.m15.connectme.ui.activity;

/**
 * Shows the next banner, after the last one the first again.
 */
class BannerRotateTask implements Runnable {
    final MainActivity activity;

    BannerRotateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bannerIndex = (activity.bannerIndex + 1) % activity.banners.size();
        activity.bannerImage.setImageResource(activity.banners.get(activity.bannerIndex).number);
    }
}
