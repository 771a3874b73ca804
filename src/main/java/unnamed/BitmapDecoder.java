/*
 * Reads an image's bounds first, picks a power-of-two sample size from them, then decodes the
 * reduced bitmap and optionally caches it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Decodes image files scaled down to about a wanted size.
 */
public final class BitmapDecoder {

	/**
	 * Samples the file down by the largest power of two that keeps it at least width×height.
	 * With a cache, the result is kept under the path and size. Null where the file does not
	 * decode.
	 */
	public static Bitmap decodeSampledBitmap(String path, int width, int height, BitmapCache cache) {
		// The size is part of the key, so one file cached at two sizes keeps two entries.
		String key = path + "@" + width + "x" + height;
		BitmapDrawable cached = cache == null ? null : cache.get(key);
		if (cached != null) {
			return cached.getBitmap();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The bounds stay 0 or negative when the header can't be read.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// E.g. 4000×3000 wanted at 1000×750: sample goes 1, 2, 4 (giving 1000×750) and stops,
		// since 8 would fall below the wanted size.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp != null && cache != null) {
			cache.put(key, new BitmapDrawable(null, bmp));
		}
		return bmp;
	}

}
