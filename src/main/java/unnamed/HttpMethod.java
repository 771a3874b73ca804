/*
 * Request methods under NanoHTTPD's constant names, covering plain HTTP and WebDAV.
 */
package unnamed;

/**
 * The method of a request, as NanoHTTPD names them.
 */
public enum HttpMethod {
	GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL, MOVE,
	COPY, LOCK, UNLOCK
}
