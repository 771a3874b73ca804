/*
 * Callbacks for one pass over cached files: begin, handle for each file, then end.
 */
package unnamed;

import java.io.File;

public interface FileProcessor {
   void begin(File dir);

   boolean handle(File file);

   void end(File dir);
}
