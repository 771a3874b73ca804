/*
 * Accepts client sockets until the server socket is closed: each one is registered with the
 * server, given no read timeout, and handed with its input stream to the server's async runner as
 * a ClientHandler.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class AcceptLoop implements Runnable {

	final NanoServer server;

	AcceptLoop(final NanoServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		do {
			try {
				final Socket socket = server.serverSocket.accept();
				server.registerConnection(socket);
				socket.setSoTimeout(0);
				final InputStream inputStream = socket.getInputStream();
				server.asyncRunner.exec(new ClientHandler(this, socket, inputStream));
			} catch (IOException ignored) {
			}
		} while (!server.serverSocket.isClosed());
	}

}
