/*
 * Wraps NanoHTTPD's response so actions can return a stream with a status and a type.
 */
package unnamed;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;

/**
 * An action's answer (NanoHTTPD's response). A stream of unknown length is sent in chunks unless
 * a Content-Length header is added.
 */
public class HttpResponse extends NanoHTTPD.Response {

	public HttpResponse(HttpStatus status, String mime, InputStream data) {
		// A length of -1 marks the size as unknown.
		this(status, mime, data, -1);
	}

	HttpResponse(HttpStatus status, String mime, InputStream data, long length) {
		super(status, mime, data, length);
	}

	@Override
	public void addHeader(String name, String value) {
		super.addHeader(name, value);
		if ("Content-Length".equalsIgnoreCase(name)) {
			// A declared length replaces chunking; the header name is matched in any case.
			setChunkedTransfer(false);
		}
	}

}
