/*
 * Names threads "AsyncTask #" plus a counter from 1. CustomAsyncTask shares one instance, so the
 * numbers are unique across its executors.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
	
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, (new StringBuilder("AsyncTask #")).append(threadNumber.getAndIncrement()).toString());
	}
	
}
