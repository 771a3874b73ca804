/*
 * Base for background tasks that run once. executeOnExecutor moves the task from PENDING to
 * RUNNING, calls onPreExecute, stores params in a WorkerCallable and submits the TaskFuture that
 * wraps it. The worker runs doInBackground and posts the result as message 1 to a shared
 * InternalHandler. finish then calls onCancelledResult or onPostExecute and marks the task
 * FINISHED.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CustomAsyncTask {

	private static final ThreadFactory threadFactory = new NamedThreadFactory();
	private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);
	/**
	 * 5 core threads. Extra threads up to 128 start only when the 10-slot queue is full and end
	 * after 1 second idle. Beyond that, the oldest queued task is silently dropped to admit the
	 * new one.
	 */
	public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
	/**
	 * PlatformCheck picks SerialExecutor; otherwise a single-thread executor with the named
	 * threads is used.
	 */
	public static final Executor serialExecutor = PlatformCheck.useCustomSerialExecutor() ? new SerialExecutor() : Executors.newSingleThreadExecutor(threadFactory);
	public static final Executor parallelExecutor = Executors.newFixedThreadPool(2, threadFactory);
	private static final InternalHandler internalHandler = new InternalHandler();
	/**
	 * Used by execute; the static block sets it to serialExecutor.
	 */
	private static volatile Executor defaultExecutor;

	/**
	 * Starts as PENDING in the constructor. It is written by executeOnExecutor and by finish,
	 * which may run on different threads, hence volatile.
	 */
	private volatile TaskStatus status;
	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * WorkerCallable sets this when its call begins. notifyResult then posts only for tasks whose
	 * worker never started, for example ones cancelled before running, so a result is posted once
	 * either way.
	 */
	final AtomicBoolean taskInvoked = new AtomicBoolean();
	private final ParamsCallable worker;
	private final FutureTask future;
 
	void notifyResult(Object data) {
		if (!taskInvoked.get()) {
			postResult(data);
		}
	}

	final Object postResult(Object data) {
		// The AsyncTaskResult pairs this task with its data. Returning data lets the worker's call
		// hand the same value to the future.
		internalHandler.obtainMessage(1, new AsyncTaskResult(this, data)).sendToTarget();
		return data;
	}

	final void finish(Object result) {
		// A cancel flag set at any time before this point sends the result to onCancelledResult
		// instead of onPostExecute.
		if (isCancelled()) {
			onCancelledResult(result);
		} else {
			onPostExecute(result);
		}
		status = TaskStatus.FINISHED;
	}

	public final CustomAsyncTask executeOnExecutor(Executor executor, Object... params) {
		// A task runs at most once: RUNNING or FINISHED throws, and only PENDING goes on.
		if (status != TaskStatus.PENDING) {
			switch (status) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task: the task is already running.");

				case FINISHED:
					throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
			}
		}

		status = TaskStatus.RUNNING;
		onPreExecute();

		// Params must be stored before the future is submitted, because the worker reads them when
		// it runs.
		worker.params = params;
		executor.execute(future);

		return this;
	}
	protected abstract Object doInBackground(Object... params) throws IOException;
	
	protected void onPreExecute() {
	}

	protected void onPostExecute(Object data) {
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set even when future.cancel returns false because the task already
		// completed, so finish may still take the cancelled path.
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	protected void onCancelled() {
	}

	protected void onCancelledResult(Object data) {
		onCancelled();
	}

	protected void onProgressUpdate(Object... values) {
	}

	public final CustomAsyncTask execute(Object... params) {
		return executeOnExecutor(defaultExecutor, params);
	}
	
	public final boolean isCancelled() { 
	    return cancelled.get();
	}

	static {
		defaultExecutor = serialExecutor;
	}

	public CustomAsyncTask() {
		status = TaskStatus.PENDING;
		// One worker and one future per task, each holding this task; the future wraps the worker.
		worker = new WorkerCallable(this);
		future = new TaskFuture(this, worker);
	}
	
}
