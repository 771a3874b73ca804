/*
 * Subclasses implement handle and build their answers with the static helpers, which all end in
 * textResponse: the body is encoded as UTF-8 and sent as a fixed-length stream. Errors are
 * answered in plain text; successes and the missing-parameter reply are answered in JSON.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An action of the web server. The router calls handle with the request and the files of its
 * multipart body (field name -> temporary file), on the connection's thread.
 */
public abstract class ActionBase {

	public abstract HttpResponse handle(Context context, ActionRequest request, Map files);

	protected static HttpResponse jsonResponse(String body) {
		return textResponse(HttpStatus.OK, "application/json; charset=utf-8", body);
	}

	protected static HttpResponse textResponse(HttpStatus status, String mime, String body) {
		// The length is the byte count, not the character count: "é" is one character but two
		// bytes.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		return new HttpResponse(status, mime, new ByteArrayInputStream(bytes), bytes.length);
	}

	protected static HttpResponse notFoundResponse() {
		return textResponse(HttpStatus.NOT_FOUND, "text/plain", "Not Found");
	}

	protected static HttpResponse errorResponse() {
		return textResponse(HttpStatus.BAD_REQUEST, "text/plain", "Bad Request");
	}

	/**
	 * JSON code 1 with the params_missing message.
	 */
	protected static HttpResponse missingParamsResponse() {
		Map<String, Object> map = new HashMap<String, Object>();
		// code 1 marks a failure to the browser; the message text is looked up in Messages by key.
		map.put("code", 1);
		map.put("msg", Messages.get("params_missing"));
		return jsonResponse(JsonUtil.toJson(map));
	}

}
