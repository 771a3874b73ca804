package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.m15.connectme.R;
import cn.m15.connectme.utils.FileUtils;
import cn.m15.connectme.utils.ThumbnailHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Returns an image file, a thumbnail of it, or the app icon.
 */
public class FileHandler extends ActionBase {

	@Override
	public HttpResponse handle(Context context, ActionRequest request, Map files) {
		Map<String, String> params = request.getParams();
		String path = params.get("path");
		String isThumb = params.get("is_thumb");
		
		if (TextUtils.isEmpty(path)) {
			return notFoundResponse();
		}

		InputStream fis = null;
		byte[] thumbnail = null;

		if ("icon".equals(path)) {
			fis = context.getResources().openRawResource(R.drawable.ic_launcher_new);
		} else {
			File file = new File(path);
			if (!file.exists() || !FileUtils.isReadablePath(context, path)) {
				return notFoundResponse();
			}
			
			if(!TextUtils.isEmpty(isThumb) && Integer.valueOf(isThumb) > 0) {
				thumbnail = ThumbnailHelper.getThumbnail(path, 120, 120);
			} else {
				if(path.endsWith(".gif")) {
					try {
						fis = new FileInputStream(path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					thumbnail = ThumbnailHelper.getScaledImageBytes(path, 1500, 1500);
				}
			}

			if (thumbnail != null) {
				fis = new ByteArrayInputStream(thumbnail);
			}
		}

		HttpStatus status = HttpStatus.OK;
		String mime = FileUtils.getFileExtension("icon".equals(path) ? "icon.png" : path);
		mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime.toLowerCase(Locale.getDefault()));
		if (mime == null || !mime.startsWith("image/")) {
			mime = "image/jpeg";
		}
		return new HttpResponse(status, mime, fis);
	}

}
