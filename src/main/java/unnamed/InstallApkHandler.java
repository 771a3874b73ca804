package unnamed;

import android.content.Context;
import android.text.TextUtils;

import cn.m15.connectme.ui.activity.MainActivity;
import cn.m15.connectme.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Install APK from web
 * 
 */
public class InstallApkHandler extends ActionBase {

	private static int OLDER_VERSION_CODE = 2;

	@Override
	public HttpResponse handle(Context context, ActionRequest request, Map files) {
		Map<String, String> params = request.getParams();
		String path = params.get("path");

		if (TextUtils.isEmpty(path)) {
			return notFoundResponse();
		}

		Map<String, Object> resultMap = new HashMap<String, Object>();
		boolean isNotOldArchive = PackageUtils.isNotOlderArchive(context, path);
		if (isNotOldArchive) {
			// Install APK.
			MainActivity.installState.start(context);
			PackageUtils.openFile(context, path);

			// wait until the installation has finished
			while (!MainActivity.installState.isDone()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}

			if (PackageUtils.isSameVersionArchive(context, path)) {
				resultMap.put("code", 0);
				StatUtils.report("", "con_app_ins", "", "");
			} else {
				resultMap.put("code", 1);
				resultMap.put("msg", Messages.get("install_apk_failed"));
			}
		} else {
			resultMap.put("code", OLDER_VERSION_CODE);
			resultMap.put("msg", Messages.get("install_apk_failed_older"));
		}

		String body = JsonUtil.toJson(resultMap);
		return jsonResponse(body);
	}

}
