/*
 * Drops the socket from the server's connection set once NanoHTTPD's session loop returns.
 */
package unnamed;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.net.Socket;

/**
 * Serves one connection: NanoHTTPD's handler runs an HTTP session on the socket's streams until
 * the socket closes.
 */
class ClientHandler extends NanoHTTPD.ClientHandler {

	final NanoServer server;
	final Socket socket;

	ClientHandler(AcceptLoop loop, Socket socket, InputStream inputStream) {
		// Qualified super call: NanoHTTPD's ClientHandler is an inner class and needs the server's
		// NanoHTTPD instance as its outer object.
		loop.server.http.super(inputStream, socket);
		this.server = loop.server;
		this.socket = socket;
	}

	@Override
	public void run() {
		super.run();
		server.connections.remove(socket);
	}

}
