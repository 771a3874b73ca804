/*
 * Stores byte payloads as timestamped files in a directory under the app's files dir, trimming to
 * ten matching files on each save, and feeds them to a FileProcessor. processFiles calls begin,
 * then handle for each matching file, deleting each file that is handled or throws, then end.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Locale;

public class EnvelopeCache {
   private File cacheDir;
   private final int maxFiles = 10;
   private FilenameFilter filter = new CacheFilter(this);

   public EnvelopeCache(Context context) {
      this(context, ".um");
   }

   public EnvelopeCache(Context context, String dirName) {
      this.cacheDir = new File(context.getFilesDir(), dirName);
      if(!this.cacheDir.exists() || !this.cacheDir.isDirectory()) {
         this.cacheDir.mkdir();
      }

   }

   public void processFiles(FileProcessor processor) {
      File[] files = this.cacheDir.listFiles(this.filter);
      if(files != null && files.length > 0) {
         // begin and end run only when at least one file matches.
         processor.begin(this.cacheDir);

         for(int i = 0; i < files.length; ++i) {
            boolean handled = false;

            try {
               handled = processor.handle(files[i]);
            } catch (Throwable e) {
               // a file that cannot be handled is dropped
               files[i].delete();
            }

            if(handled) {
               files[i].delete();
            }
         }

         processor.end(this.cacheDir);
      }

   }

   public void saveFile(byte[] data) {
      if(data != null && data.length != 0) {
         long now = System.currentTimeMillis();
         // Two saves in the same millisecond get the same name, so the second overwrites the
         // first.
         String name = String.format(Locale.US, "um_cache_%d.env", now);
         File file = new File(this.cacheDir, name);

         try {
            FileHelper.writeBytes(file, data);
         } catch (Exception e) {
         }

         File[] files = this.cacheDir.listFiles(this.filter);
         if(files != null && files.length >= this.maxFiles) {
            // names carry the timestamp, so the oldest files sort first
            Arrays.sort(files);
            // Example: 12 files give excess 2, deleting the two oldest; exactly 10 give excess 0,
            // so nothing is deleted.
            int excess = files.length - this.maxFiles;

            for(int i = 0; i < excess; ++i) {
               files[i].delete();
            }
         }

      }
   }

   public boolean hasFiles() {
      // Lists without the filter, so any file in the directory counts, not only cache files.
      File[] files = this.cacheDir.listFiles();
      return files != null && files.length > 0;
   }
}
