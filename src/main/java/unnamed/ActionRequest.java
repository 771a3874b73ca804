/*
 * Wraps one session: the constructor reads the session's header and parameter maps once, and the
 * other getters pass straight through to the session for the path, the method and the body stream.
 */
package unnamed;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.util.Map;

/**
 * A request as the actions and the WebSocket sessions read it, over NanoHTTPD's session. The
 * headers are lower case, with the caller's address under "remote-addr"; the parameters are the
 * query's and, once the body is parsed, the form's.
 */
public class ActionRequest implements HttpRequest {

	final NanoHTTPD.IHTTPSession session;
	private Map<String, String> headers;
	private final Map<String, String> params;

	ActionRequest(NanoHTTPD.IHTTPSession session) {
		this.session = session;
		headers = session.getHeaders();
		params = session.getParms();
	}

	@Override
	public void setHeaders(Map headers) {
		// Replaces the whole header map; later getHeaders calls return the map passed here.
		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public String getUrl() {
		return session.getUri();
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public String getMethod() {
		return session.getMethod().name();
	}

	@Override
	public HttpMethod getMethodType() {
		// Turns the session's method name, such as POST, into an HttpMethod by name.
		return HttpMethod.valueOf(getMethod());
	}

	@Override
	public InputStream getStream() {
		return session.getInputStream();
	}

}
