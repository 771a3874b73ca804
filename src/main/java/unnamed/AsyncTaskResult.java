/*
 * Pairs a task with its worker's result, so one message carries both.
 */
package unnamed;

/**
 * A task and the data its worker produced.
 */
class AsyncTaskResult {

	final CustomAsyncTask task;
	final Object data;

	AsyncTaskResult(CustomAsyncTask task, Object data) {
		this.task = task;
		this.data = data;
	}

}
