/*
 * The callable inside each CustomAsyncTask's future. It marks the task invoked, lowers the thread
 * to background priority, and runs doInBackground with the params stored by executeOnExecutor. It
 * then posts and returns the result. An IOException skips posting and propagates to the future.
 */
package unnamed;

import android.os.Process;

import java.io.IOException;

class WorkerCallable extends ParamsCallable {
	
	final CustomAsyncTask task;
	
	WorkerCallable(final CustomAsyncTask task) {
		this.task = task;
	}

	@Override
	public Object call() throws IOException {
		task.taskInvoked.set(true);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Object result = task.doInBackground(params);
		return task.postResult(result);
	}
	
}
