/*
 * Every request goes to the private NanoWSD, which handles the upgrade and calls openSession with
 * the request wrapped as an ActionRequest.
 */
package unnamed;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * A WebSocket server: NanoWSD answers the upgrade request, and the session that openSession makes
 * for it then reads and sends the frames on that connection.
 */
public abstract class SocketServer extends NanoServer {

	/**
	 * Only its serve is called here; NanoServer does the listening.
	 */
	private final NanoWSD upgrader = new NanoWSD(0) {
		@Override
		protected WebSocket openWebSocket(IHTTPSession session) {
			return openSession(new ActionRequest(session));
		}
	};

	public SocketServer(int port) {
		super(port);
	}

	public abstract SocketSession openSession(HttpRequest request);

	@Override
	protected NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
		return upgrader.serve(session);
	}

}
