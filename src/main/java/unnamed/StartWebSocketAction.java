/*
 * Starts the binary server on port 9969 through ServerManager and, once its binaryStarted flag is
 * set, starts ScreenshotManager and replies code 0 with binaryPort.
 */
package unnamed;

import android.content.Context;

import cn.m15.connectme.utils.ScreenshotManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StartWebSocketAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest ar, Map files) {
        Map result = new HashMap();
        try {
            ServerManager.getInstance().startBinaryServer(9969);
            if (ServerManager.getInstance().binaryStarted) {
                ScreenshotManager.getInstance().start();
                result.put("code", 0);
                result.put("port", ServerManager.getInstance().binaryPort);
            } else {
                // A server that did not start gives code 1 with start_websocket_failed; an
                // IOException or NumberFormatException from the start call gives code 1 without a
                // message.
                result.put("code", 1);
                result.put("msg", Messages.get("start_websocket_failed"));
            }
        } catch (IOException e) {
            result.put("code", 1);
            e.printStackTrace();
        } catch (NumberFormatException e) {
            result.put("code", 1);
        }
        return jsonResponse(JsonUtil.toJson(result));
    }
}
