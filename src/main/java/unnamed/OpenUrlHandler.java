package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Open URL use the default web browser
 * 
 */
public class OpenUrlHandler extends ActionBase {
	@Override
	public HttpResponse handle(Context context, ActionRequest request, Map files) {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		Map<String, String> params = request.getParams();
		String url = params.get("url");
		
		if(!url.toLowerCase().startsWith("http://")&&!url.toLowerCase().startsWith("https://")){
			url = "http://"+url;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		resultMap.put("code", 0);

		String body = JsonUtil.toJson(resultMap);
		return jsonResponse(body);
	}
}
