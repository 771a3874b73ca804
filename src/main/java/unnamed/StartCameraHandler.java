package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.ui.activity.CameraActivity;
import cn.m15.connectme.utils.CameraServers;

import java.util.HashMap;
import java.util.Map;

/**
 * Start Camera Handler
 */
public class StartCameraHandler extends ActionBase {

    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map files) {
        Map<String, Object> resultMap = new HashMap<String, Object>();

        Map<String, String> params = request.getParams();
        String isFrontCam = params.get("is_front");
        try {
            if (!CameraActivity.isActive) {
                // start websocket server, get frame port
                // start camera activity
                ServerManager.getInstance().startFrameServer(9979);
                if (ServerManager.getInstance().frameStarted) {
                    Intent intent = new Intent(context, CameraActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isFront", isFrontCam);
                    context.startActivity(intent);
                }
            } else {
                // is active, determine is ready to capture
                if (!CameraActivity.isCameraReady) {
                    // wait for the running activity to close before starting it again
                    int cnt = 0;
                    boolean isTimeout = false;
                    while (true) {
                        try {
                            Thread.sleep(100);
                            cnt++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            isTimeout = true;
                            break;
                        }
                        if (!CameraActivity.isActive) {
                            // sleep 1 sec
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        }
                        if (cnt > 30) {
                            isTimeout = true;
                            break;
                        }
                    }
                    if (!isTimeout) {
                        // start websocket server, get frame port
                        // start camera activity
                        ServerManager.getInstance().startFrameServer(9979);
                        if (ServerManager.getInstance().frameStarted) {
                            Intent intent = new Intent(context, CameraActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("isFront", isFrontCam);
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // waiting camera ready
            int cnt = 0;
            boolean isReady = false;
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                cnt++;
                if (CameraActivity.isActive) {
                    isReady = true;
                    break;
                }
                if (cnt > 30) {
                    // is not started , return error
                    break;
                }
            }
            if (!isReady) {
                resultMap.put("code", 1);
                resultMap.put("msg", Messages.get("start_websocket_failed"));
            } else {
                SharedPreferences pf = MyApplication.getInstance().getSharedPreferences("GoWeb",
                        Context.MODE_PRIVATE);
                int width = pf.getInt("camera_width", 640);
                int height = pf.getInt("camera_height", 480);

                resultMap.put("code", 0);
                resultMap.put("port", ServerManager.getInstance().framePort);
                resultMap.put("width", width);
                resultMap.put("height", height);
                resultMap.put("orientation", CameraServers.getInstance().computeOrientation());
            }
        } catch (NumberFormatException e) {
            resultMap.put("code", 1);
        }
        return jsonResponse(JsonUtil.toJson(resultMap));
    }

}
