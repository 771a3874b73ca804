/*
 * The three states a task passes through in order: pending, running, finished.
 */
package unnamed;

/**
 * Life of a CustomAsyncTask: it runs once.
 */
enum TaskStatus {
	PENDING, RUNNING, FINISHED
}
