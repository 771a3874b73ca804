/*
 * Accepts names starting with "um", which includes the "um_cache_" files EnvelopeCache writes.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class CacheFilter implements FilenameFilter {
   final EnvelopeCache owner;

   CacheFilter(EnvelopeCache owner) {
      this.owner = owner;
   }

   @Override
   public boolean accept(File dir, String name) {
      return name.startsWith("um");
   }
}
