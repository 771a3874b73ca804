package unnamed;

/**
 * Stand-in for the online-config SDK's server list. Its servers can't be had, so none is listed.
 */
public class ServerConfig {
   public static String[] updateUrls = {};
}
