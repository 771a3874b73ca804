/*
 * Takes orientation readings from the platform, maps each one to a rotation code, and only when
 * the code changes stores it in CameraActivity.rotation and calls sendOrientation.
 */
package cn.m15.connectme.ui.activity;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps CameraActivity's rotation code from the device's orientation in degrees: 1 upright (near
 * 0), 4 turned to 90, 2 upside down (near 180), 3 turned to 270. A new code is sent to the browser.
 */
class CameraOrientationListener extends OrientationEventListener {
	final CameraActivity activity;

	CameraOrientationListener(CameraActivity activity, Context context, int rate) {
		super(context, rate);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		// Quarter 0..3 of the circle, each centred on 0, 90, 180 or 270 degrees
		int rotation = new int[] { 1, 4, 2, 3 }[(orientation + 45) / 90 % 4];
		if (rotation != activity.rotation) {
			activity.rotation = rotation;
			activity.sendOrientation();
		}
	}
}
