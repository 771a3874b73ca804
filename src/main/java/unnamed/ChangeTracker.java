/*
 * Abstract base with a single private field and no methods.
 */
package unnamed;

public abstract class ChangeTracker {
   private rsHolder unusedGuard;
}
