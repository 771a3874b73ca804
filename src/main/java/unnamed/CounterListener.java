/*
 * Callback receiving a count and a long value.
 */
package unnamed;

public interface CounterListener {
   void onCount(int count, long value);
}
