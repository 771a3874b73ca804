/*
 * Grants a verify code to the client at the request's remote address, after the user accepts it on
 * the device when the "verify" preference is on. A per-IP random code is kept in
 * AppHandlers.verifyCodes and reused on later requests; the value sent back comes from
 * AppHandlers.accessControl.generateVerifyCode. With verification on, a message asks the app
 * handler to show a dialog, and this thread polls ServerService.verifyDialogs for that IP until
 * the dialog's result turns non-zero or 30 seconds pass, then removes the entry. Each grant is
 * reported as a Wi-Fi or hotspot connection success.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.ServerService;
import cn.m15.connectme.ui.activity.VerifyDialogActivity;
import cn.m15.connectme.utils.ConnectionEvents;
import cn.m15.connectme.utils.WifiApHelper;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeHandler extends ActionBase {

    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map args) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        boolean trigger_report = false;
        Map<String, String> header = request.getHeaders();
        String ip = header.get("remote-addr");
        String va_code = "";
        // A code is created only when none, or an empty one, is stored for this IP, so repeat
        // requests from the same address reuse it.
        if (TextUtils.isEmpty(AppHandlers.verifyCodes.get(ip))) {
            AppHandlers.verifyCodes.put(ip, AppHandlers.randomCode());
        }
        
        va_code = AppHandlers.verifyCodes.get(ip);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean verifyFlag = prefs.getBoolean("verify", true);
        if (verifyFlag) {
            Message msg = new Message();
            Bundle data = new Bundle();
            MyApplication.instance.clientIp = ip;
            data.putString("ip", ip);
            msg.setData(data);
            // The handler receives what = 1 with the IP in the bundle; clientIp is set before the
            // message is sent.
            msg.what = 1;
            AppHandlers.getInstance().handler.sendMessage(msg);
            int count = 0;
            
            // Wait for the verify dialog to return, 30 seconds at most
            while (true) {
                // A dialog result of 0 means still pending, so polling continues; any non-zero
                // result ends the wait at once.
                if (ServerService.verifyDialogs.get(ip) != null && ServerService.verifyDialogs.get(ip).result != 0) {
                    break;
                } else if (count < 300) {   // 100 * 300 = 30s
                    try {
                        Thread.sleep(100);
                        count++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    break;
                }
            }
            
            VerifyDialogActivity dialog = ServerService.verifyDialogs.get(ip);
            if (dialog != null && dialog.result == 1) {
                map.put("code", 0);
                String code = AppHandlers.accessControl.generateVerifyCode(request, va_code);
                map.put("verify_code", code);
                trigger_report = true;
            } else if (count == 300 || dialog == null) {
                map.put("code", 1);
                map.put("msg", Messages.get("verify_cancel"));
            } else if (dialog.result == -1) {
                map.put("code", 1);
                map.put("msg", Messages.get("code_wrong"));
            } 
            
            // Removed in every outcome so the next request from this IP waits on a new dialog
            // instead of this result.
            ServerService.verifyDialogs.remove(ip);    
        } else {
            // With verification off, the client is recorded and connected at once and gets a code
            // without any prompt.
            MyApplication.instance.clientIp = ip;
            ConnectionEvents.onClientConnected();
            
            map.put("code", 0);
            String code = AppHandlers.accessControl.generateVerifyCode(request, va_code);
            map.put("verify_code", code);
            trigger_report = true;
        }
        
        if (trigger_report) {
            // The connection kind is judged from the device's Wi-Fi state at reply time: connected
            // to Wi-Fi reports con_wifi_suc, otherwise con_hots_suc.
            if (WifiApHelper.isWifiConnected(context)) {
                StatUtils.report("", "con_wifi_suc", "", "");
            } else {
                StatUtils.report("", "con_hots_suc", "", "");
            }
        }
        return jsonResponse(JsonUtil.toJson(map));
    }
}
