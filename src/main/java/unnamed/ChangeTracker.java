package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Abstract but declares no abstract methods and holds a single private field.
 */
public abstract class ChangeTracker {
   private rsHolder unusedGuard;
}
