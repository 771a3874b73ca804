/*
 * Global mutable settings: an SDK version string and a debug switch.
 */
package unnamed;

public abstract class Constants {
   public static String sdkVersion = "2";
   public static boolean debugMode = false;
}
