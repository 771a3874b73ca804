/*
 * Keeps the params in a plain field, set and read outside the constructor.
 */
package unnamed;

import java.util.concurrent.Callable;

/**
 * A Callable that carries the params a task was executed with.
 */
abstract class ParamsCallable implements Callable {

	Object[] params;

}
