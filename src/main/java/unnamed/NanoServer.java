/*
 * Runs a server socket on a daemon accept thread and hands each connection to NanoHTTPD for
 * parsing, while subclasses supply serve. Handlers remove their own sockets from the shared set,
 * so stop can close whatever remains.
 */
package unnamed;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the web server and the WebSocket servers. AcceptLoop accepts the clients on
 * serverSocket and runs a ClientHandler for each; NanoHTTPD reads the requests and writes the
 * answers that serve gives.
 */
public abstract class NanoServer {

	/**
	 * A port of 0 asks for any free port; start then stores the one actually bound.
	 */
	public int port;
	ServerSocket serverSocket;
	final NanoHTTPD.AsyncRunner asyncRunner = new NanoHTTPD.DefaultAsyncRunner();
	/**
	 * Synchronized because handler threads remove their sockets while stop reads the set.
	 */
	final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());
	/**
	 * Parses each request of a connection and hands it to serve.
	 */
	final NanoHTTPD http = new NanoHTTPD(0) {
		{
			setAsyncRunner(asyncRunner);
		}

		@Override
		public Response serve(IHTTPSession session) {
			return NanoServer.this.serve(session);
		}

		@Override
		protected boolean useGzipWhenAccepted(Response response) {
			// Answers are never gzipped, whatever the client accepts.
			return false;
		}
	};

	public NanoServer(int port) {
		this.port = port;
	}

	protected abstract NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session);

	/**
	 * Binds the port (IOException when it is in use) and accepts on a daemon thread.
	 * @return the port listened on
	 */
	public int start() throws IOException {
		serverSocket = new ServerSocket();
		// Set before bind so a port left in TIME_WAIT by a recent stop can be bound again.
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		Thread thread = new Thread(new AcceptLoop(this), getClass().getSimpleName());
		// Daemon, so the accept thread never keeps the process alive.
		thread.setDaemon(true);
		thread.start();
		return port = serverSocket.getLocalPort();
	}

	void registerConnection(Socket socket) {
		connections.add(socket);
	}

	/**
	 * Closes the server socket and the open connections.
	 */
	public void stop() {
		try {
			serverSocket.close();
			// Iterates over a copy, since handlers remove sockets from the set as they close.
			for (Socket socket : new ArrayList<Socket>(connections)) {
				socket.close();
			}
		} catch (IOException ignored) {
		}
		connections.clear();
	}

}
