package unnamed;

/**
 * Stand-in for the online-config SDK's HTTP client. Its servers can't be had and there is no
 * server here to send to, so a request gets no answer: null, as when a server fails.
 */
public abstract class RequestClient {
   public Object execute(JsonRequest request, Class<?> type) {
      return null;
   }

   public abstract boolean isEncrypted();
}
