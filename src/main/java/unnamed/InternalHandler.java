/*
 * Delivers task results on the main looper, so finish runs on the UI thread; messages other than 1
 * are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-looper handler: message 1 finishes the task with its result.
 */
class InternalHandler extends Handler {

	InternalHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			result.task.finish(result.data);
		}
	}

}
