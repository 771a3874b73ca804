/*
 * Queues runnables and releases them to the pool one at a time; each finished run, even a failing
 * one, schedules the next.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs tasks one after another, each on CustomAsyncTask.threadPoolExecutor.
 */
class SerialExecutor implements Executor {

	private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	private Runnable active;

	@Override
	public synchronized void execute(final Runnable r) {
		tasks.offer(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} finally {
					scheduleNext();
				}
			}
		});
		// Only an idle executor starts the queue; otherwise the running task's finally block picks
		// this one up.
		if (active == null) {
			scheduleNext();
		}
	}

	synchronized void scheduleNext() {
		active = tasks.poll();
		if (active != null) {
			CustomAsyncTask.threadPoolExecutor.execute(active);
		}
	}

}
