/*
 * Produces PNG-encoded thumbnail bytes for images, videos and APK files, and icon drawables for
 * APKs. getThumbnail chooses a path from the MIME type of the file extension: images and videos
 * are decoded at five times the requested size, APKs use their application icon, and any other
 * file yields the PNG of the default APK icon through bitmapToPng(null). APK icons and video
 * frames are stored in a shared BitmapCache under "apk:" and "video:" keys, which
 * getCachedThumbnail reads. Resources, the package manager and the content resolver all come from
 * MyApplication.instance, so it must be set before any call.
 */
package cn.m15.connectme.utils;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import unnamed.BitmapCache;
import unnamed.BitmapCacheParams;
import unnamed.BitmapDecoder;
import unnamed.ThumbnailLoader;

public class ThumbnailHelper {
    public static Bitmap getCachedThumbnail(String key) {
        BitmapCache cache = ThumbnailHelper.getThumbnailCache();
        BitmapDrawable dr = cache.get(key);
        return null == dr ? null : dr.getBitmap();

    }

    /**
     * Falls back to the bundled ic_file_apk drawable when the path is empty or missing, the
     * archive cannot be parsed, or loading throws, including OutOfMemoryError.
     */
    public static Drawable getApkIcon(PackageManager pm, String apkPath) {
        Drawable ad = null;
        try {
            if ( !TextUtils.isEmpty(apkPath) && new File(apkPath).exists() ) {
                PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if ( null != packageInfo ) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // An uninstalled archive's ApplicationInfo does not point at the file; setting
                    // both source paths lets loadIcon read the icon from the APK's resources.
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                    ad = appInfo.loadIcon(pm);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } catch ( OutOfMemoryError e ) {
            e.printStackTrace();
        }

        if ( ad == null )
            ad = MyApplication.instance.getResources().getDrawable(R.drawable.ic_file_apk);

        return ad;
    }

    /**
     * Builds new params on every call and passes them to BitmapCache.getInstance with 0.25f as the
     * mem cache size percent; cacheBitmap and getCachedThumbnail both go through here.
     */
    private static BitmapCache getThumbnailCache() {
        BitmapCacheParams params = new BitmapCacheParams();
        params.setMemCacheSizePercent(0.25f);
        return BitmapCache.getInstance(params);
    }

    /**
     * Each call creates a separate ThumbnailLoader for the given width, with 0.1f as its mem cache
     * size percent; nothing here keeps a reference to it.
     */
    public static ThumbnailLoader newThumbnailCache(int width) {
        BitmapCacheParams params = new BitmapCacheParams();
        params.setMemCacheSizePercent(0.1f);

        ThumbnailLoader thumbnailCache = new ThumbnailLoader(MyApplication.instance, width);
        thumbnailCache.setCacheParams(params);

        return thumbnailCache;
    }

    public static void cacheBitmap(String key, Bitmap bitmap) {
        BitmapCache cache = ThumbnailHelper.getThumbnailCache();
        cache.put(key, new BitmapDrawable(MyApplication.instance.getResources(), bitmap));
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. A null bitmap encodes the
     * ic_file_apk placeholder instead; if that resource is not a BitmapDrawable the result is an
     * empty array, and an exception during encoding gives null.
     */
    private static byte[] bitmapToPng(Bitmap docBitmap) {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();

            if ( null != docBitmap ) {
                docBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } else {
                Drawable dr = MyApplication.instance.getResources().getDrawable(R.drawable.ic_file_apk);
                if ( dr instanceof BitmapDrawable ) {
                    Bitmap bmp = ((BitmapDrawable) dr).getBitmap();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
            }

            return os.toByteArray();
        } catch ( Exception e ) {
            return null;
        } finally {
            if ( null != os ) {
                try {
                    os.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] getThumbnail(String path, int thumbnailWidth, int thumbnailHeight) {
        try {
            Bitmap bmp = null;
            // A path with no dot, or with an extension that has no known MIME type, falls through
            // to the placeholder PNG below.
            int extIndex = path.lastIndexOf(".");
            if ( extIndex >= 0 ) {
                String extension = path.substring(extIndex + 1).toLowerCase(Locale.getDefault());
                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                if ( mimetype != null ) {
                    // mimetype 相关判断——start——
                    int w = thumbnailWidth * 5;
                    int h = thumbnailHeight * 5;
                    if ( mimetype.matches("image/.+") ) {
                        return getCachedImageBytes(path, w, h);
                    } else if ( mimetype.matches("video/.+") ) {
                        return getVideoFrameBytes(path, w, h);
                    } else if ( mimetype.equals("application/vnd.android.package-archive") ) {
                        return getApkThumbnail(path, thumbnailWidth, thumbnailHeight);
                    }
                    // mimetype 相关判断——end——
                }
            }
            // bmp is still null here, so this returns the placeholder icon's PNG.
            return bitmapToPng(bmp);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        // Reached only after an exception, for example an IOException declared by the video path.
        return null;
    }

    private static Bitmap getVideoThumbnail(String path) {
        Log.d("Image", "video parse sql start before");
        ContentResolver cr = MyApplication.instance.getContentResolver();
        // First looks up the MediaStore id by exact file path; a file the media scanner has not
        // indexed returns no row.
        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[] {path}, null);

        Bitmap bmp = null;
        if ( c != null && c.moveToFirst() && !c.isAfterLast() ) {
            long videoId = c.getLong(0);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            // RGB_565 without dithering uses two bytes per pixel instead of the four of ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, opts);
            Log.d("Image", "video parse sql start end");
        }
        if ( c != null ) {
            c.close();
        }

        if ( bmp == null ) {
            Log.d("Image", "video parse sql start create");
            // The fallback decodes the file directly at MICRO_KIND size when MediaStore has no
            // thumbnail.
            bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            Log.d("Image", "video parse sql start end");
        }
        return bmp;
    }

    public static byte[] getScaledImageBytes(String filePath, int thumbnailWidth, int thumbnailHeight) {
        // Passes no cache to the decoder, unlike getCachedImageBytes, which passes the application
        // imageCache.
        Bitmap pic = BitmapDecoder.decodeSampledBitmap(filePath, thumbnailWidth, thumbnailHeight, null);
        return bitmapToPng(pic);
    }

    public static byte[] getApkThumbnail(String apkPath, int thumbnailWidth, int thumbnailHeight) {
        // The "apk:" prefix keeps APK icons apart from "video:" entries for the same path in the
        // shared cache.
        Bitmap bmp = ThumbnailHelper.getCachedThumbnail("apk:" + apkPath);
        if ( null == bmp ) {
            Drawable drawable = null;
            try {
                PackageManager pckMngr = MyApplication.instance.getPackageManager();
                if ( !TextUtils.isEmpty(apkPath) && new File(apkPath).exists() ) {
                    PackageInfo packageInfo = pckMngr.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                    if ( null != packageInfo ) {
                        ApplicationInfo appInfo = packageInfo.applicationInfo;
                        appInfo.sourceDir = apkPath;
                        appInfo.publicSourceDir = apkPath;
                        drawable = appInfo.loadIcon(pckMngr);
                    }
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                drawable = null;
            }
            // Only a BitmapDrawable icon can be cached and encoded; any other drawable type leads
            // to a null result.
            if ( drawable != null && drawable instanceof BitmapDrawable ) {
                bmp = ((BitmapDrawable) drawable).getBitmap();
                cacheBitmap("apk:" + apkPath, bmp);
            }
        }

        if ( null != bmp ) {
            return bitmapToPng(bmp);
        } else {
            return null;
        }
    }

    public static byte[] getVideoFrameBytes(String path, int w, int h) throws IOException {
        Bitmap bmp = getVideoThumbnail(path);
        if ( bmp == null ) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // A negative time asks the retriever for any representative frame; errors from
                // setDataSource or frame extraction are swallowed, so bmp stays null.
                bmp = retriever.getFrameAtTime(-1);
            } catch ( IllegalArgumentException ilex ) {
            } catch ( RuntimeException ex ) {
            } finally {

                try {
                    // release is attempted in every case, and its own runtime errors are ignored.
                    retriever.release();
                } catch ( RuntimeException ex ) {
                }
            }
        }

        if ( bmp != null ) {
            // Scaled to exactly w×h with filtering, so the aspect ratio is not kept: a 1280×720
            // frame at 480×480 shrinks by 0.375 horizontally but 0.667 vertically.
            bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
        }

        byte[] videoFrameBytes = null;
        if ( bmp != null ) {
            // The cache receives the scaled frame, not the original, under "video:" + path.
            cacheBitmap("video:" + path, bmp);
            videoFrameBytes = bitmapToPng(bmp);
        }
        return videoFrameBytes;

    }

    public static byte[] getCachedImageBytes(String picPath, int w, int h) {
        Bitmap bmp = BitmapDecoder.decodeSampledBitmap(picPath, w, h, MyApplication.instance.imageCache);
        return bitmapToPng(bmp);
    }
}
