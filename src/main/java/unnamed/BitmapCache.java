/*
 * Process-wide LRU memory cache of drawables, created once by getInstance; entries are weighed by
 * bitmap size in KB against the configured limit.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * In-memory LRU cache of drawables, one per process; the first params given size it.
 */
public class BitmapCache {

	private static BitmapCache instance;
	private final LruCache<String, BitmapDrawable> memCache;

	private BitmapCache(BitmapCacheParams params) {
		memCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// In KB, as memCacheSize; at least 1 so every entry counts.
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	/**
	 * Later calls return the first instance and ignore their params, so whichever caller comes
	 * first fixes the size.
	 */
	public static synchronized BitmapCache getInstance(BitmapCacheParams params) {
		if (instance == null) {
			instance = new BitmapCache(params);
		}
		return instance;
	}

	/**
	 * Null on a miss.
	 */
	public BitmapDrawable get(String key) {
		return memCache.get(key);
	}

	public void put(String key, BitmapDrawable value) {
		memCache.put(key, value);
	}

}
