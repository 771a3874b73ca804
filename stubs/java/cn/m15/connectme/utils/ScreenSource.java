/*
 * Draws the last listed window into a bitmap; null when it has no size.
 */
package cn.m15.connectme.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inspector.WindowInspector;

import java.util.List;

/**
 * Stand-in for the phone's screen (the device's frame buffer, which can't be read here): the app's
 * top window drawn into a bitmap.
 */
public class ScreenSource {

	/** Returns the screen's image, or null while no window is shown. */
	public static Bitmap capture() {
		List<View> windows = WindowInspector.getGlobalWindowViews();
		View top = windows.isEmpty() ? null : windows.get(windows.size() - 1);
		if (top == null || top.getWidth() <= 0 || top.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(bitmap));
		return bitmap;
	}
}
