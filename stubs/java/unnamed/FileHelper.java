package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the statistics SDK's file helper: writes for real.
 */
public class FileHelper {
   public static void writeBytes(File file, byte[] data) throws IOException {
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(data);
      }
   }
}
