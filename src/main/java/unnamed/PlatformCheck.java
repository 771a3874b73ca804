/*
 * Decides from the running SDK level whether tasks take the serial executor path.
 */
package unnamed;

import android.os.Build;

/**
 * Platform version checks.
 */
final class PlatformCheck {

	/**
	 * From API 11 (Honeycomb) tasks run serially on the shared pool, as the platform's own tasks do.
	 */
	static boolean useCustomSerialExecutor() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

}
