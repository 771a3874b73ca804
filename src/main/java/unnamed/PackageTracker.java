/*
 * Tracks one install or uninstall: start registers a package broadcast receiver and activity
 * callbacks on the application, and the first matching broadcast or resumed activity unregisters
 * both. isDone reports whether that has happened, with a null app as the done state.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Follows one run of the system installer or uninstaller (MainActivity.installState,
 * MainActivity.uninstallTracker): from start() until the package broadcast it was made for
 * (added or removed) arrives or the installer returns to the app (one of its activities resumes).
 */
public class PackageTracker extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {
    /**
     * A package broadcast action, such as Intent.ACTION_PACKAGE_ADDED.
     */
    private final String action;
    private Application app;

    public PackageTracker(String action) {
        this.action = action;
    }

    /** Called just before the installer or uninstaller is started. */
    public synchronized void start(Context context) {
        // Ends any earlier run first, so a repeated start never registers twice.
        finish();
        app = (Application) context.getApplicationContext();
        IntentFilter filter = new IntentFilter(action);
        // Package broadcasts carry a package: data URI, and a filter without that scheme would not
        // match them.
        filter.addDataScheme("package");
        app.registerReceiver(this, filter);
        app.registerActivityLifecycleCallbacks(this);
    }

    public synchronized boolean isDone() {
        // Also true before the first start.
        return app == null;
    }

    private synchronized void finish() {
        if (app != null) {
            app.unregisterReceiver(this);
            app.unregisterActivityLifecycleCallbacks(this);
            app = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any package for the action ends tracking; the intent's package is not checked.
        finish();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any of the app's activities resuming counts, e.g. after the user backs out of the
        // installer.
        finish();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
