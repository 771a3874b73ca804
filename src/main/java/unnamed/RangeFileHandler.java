package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.m15.connectme.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Range file handler
 */

public class RangeFileHandler extends ActionBase {

    @Override
    public HttpResponse handle(final Context context, final ActionRequest request, Map files) {

        HttpResponse res = null;
        String urlParam = request.getParams().get("path");
        if (TextUtils.isEmpty(urlParam) || !new File(urlParam).exists() || !FileUtils.isReadablePath(context, urlParam)) {
            return notFoundResponse();
        }
        final File file = new File(urlParam);

        String fileExtension = FileUtils.getFileExtension(urlParam);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        try {
            if (mime == null) {
                mime = "application/octet-stream";
            }
            String range = null;
            long rangeStart = 0, rangeEnd = -1;

            range = request.getHeaders().get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    if (minus > 0) {
                        try {
                            rangeStart = Long.parseLong(range.substring(0, minus));//赋值起始字符
                            rangeEnd = Long.parseLong(range.substring(minus + 1));//赋值结束字符
                        } catch (NumberFormatException ignored) {
                        }
                    } else if (minus == 0) {
                        try {
                            rangeStart = Math.max(0, file.length() - Long.parseLong(range.substring(1)));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }

            long fileLen = file.length();
            if (range != null && rangeStart >= 0) {
                if (rangeStart >= fileLen) {//返回请求的范围不可用状态
                    res = textResponse(HttpStatus.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                } else {
                    if (rangeEnd < 0 || rangeEnd >= fileLen) {
                        rangeEnd = fileLen - 1;
                    }
                    long newLen = rangeEnd - rangeStart + 1;
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    final long dataLen = newLen;//剩余内容的长度
                    FileInputStream fis = new RangeFileInputStream(RangeFileHandler.this, file, dataLen);
                    fis.skip(rangeStart);//跳过

                    res = new HttpResponse(HttpStatus.PARTIAL_CONTENT, mime, fis);
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range", "bytes " + rangeStart + "-" + rangeEnd + "/" + fileLen);
                }
            } else {
                res = new HttpResponse(HttpStatus.OK, mime, new FileInputStream(file));
                res.addHeader("Content-Length", "" + fileLen);
            }
        } catch (IOException ioe) {
            res = null;
        }
        return res;
    }

}
