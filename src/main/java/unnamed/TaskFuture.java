/*
 * Wraps the task's worker as a FutureTask whose done hook reports the outcome: the worker's value,
 * null on cancel, or a rethrown failure.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a task's worker. When it ends, a result the worker never posted (a task cancelled before
 * it ran) still reaches the task.
 */
class TaskFuture extends FutureTask {

	final CustomAsyncTask task;

	TaskFuture(CustomAsyncTask task, ParamsCallable worker) {
		super(worker);
		this.task = task;
	}

	@Override
	protected void done() {
		try {
			task.notifyResult(get());
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			// Rethrown with the worker's exception as its cause.
			throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			// Whether cancelled before or while running, the task still gets a null result.
			task.notifyResult(null);
		}
	}

}
