/*
 * Holds the memory cache size in KB, either fixed or as a share of the heap.
 */
package unnamed;

/**
 * Settings for BitmapCache.
 */
public class BitmapCacheParams {

	/** Memory cache size in KB. */
	int memCacheSize = 5 * 1024;

	/**
	 * Gives the memory cache this share (e.g. 0.25f) of the runtime's max memory.
	 */
	public void setMemCacheSizePercent(float percent) {
		// E.g. 0.25f with a 268435456-byte max gives 65536 KB.
		memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
	}

}
