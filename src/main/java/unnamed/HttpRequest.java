/*
 * Describes an HTTP request: URL, method, headers, parameters and a body stream.
 */
package unnamed;

import java.io.InputStream;
import java.util.Map;

public interface HttpRequest {
   void setHeaders(Map headers);

   Map getHeaders();

   String getUrl();

   Map getParams();

   String getMethod();

   HttpMethod getMethodType();

   InputStream getStream();
}
