/*
 * Binds images to ImageViews: a cache hit is set at once; a miss starts a LoadTask that waits on
 * the shared lock flags, decodes through processBitmap, caches the result, then sets the drawable
 * only if the view still wants that path.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Loads images into views: from the cache at once, else decoded on a CustomAsyncTask. The view's
 * tag holds the path it was last bound to, so a late result for another path is dropped.
 */
public abstract class ImageLoader {

	protected final Resources resources;
	/**
	 * Stays null without setCacheParams, and then nothing is looked up or cached.
	 */
	private BitmapCache cache;
	/**
	 * Guards loadEnabled and paused; waiting tasks sleep on it, and the setters wake them.
	 */
	private final Object lock = new Object();
	private boolean loadEnabled = true;
	private boolean paused;

	protected ImageLoader(Context context) {
		resources = context.getResources();
	}

	public void setCacheParams(BitmapCacheParams params) {
		cache = BitmapCache.getInstance(params);
	}

	public void loadImage(String path, ImageView view) {
		// The tag is set first, so an older task still bound for this view sees a different path
		// and drops its result.
		view.setTag(path);
		// Keyed by path alone, unlike BitmapDecoder's key of path and size.
		BitmapDrawable cached = cache == null ? null : cache.get(path);
		if (cached != null) {
			view.setImageDrawable(cached);
		} else {
			new LoadTask(view).execute(path);
		}
	}

	/**
	 * While loading is disabled, tasks wait before decoding; while paused (the screen left), they
	 * end without decoding, so none stays waiting on the shared serial executor.
	 */
	public void setLoadEnabled(boolean enabled) {
		synchronized (lock) {
			loadEnabled = enabled;
			lock.notifyAll();
		}
	}

	public void setPaused(boolean paused) {
		synchronized (lock) {
			this.paused = paused;
			lock.notifyAll();
		}
	}

	/**
	 * Decodes the image for the path, on a background thread; null if it cannot.
	 */
	protected abstract Bitmap processBitmap(String path);

	private class LoadTask extends CustomAsyncTask {

		final ImageView view;
		String path;

		LoadTask(ImageView view) {
			this.view = view;
		}

		@Override
		protected Object doInBackground(Object... params) {
			path = (String) params[0];
			synchronized (lock) {
				// Paused wins over disabled: pausing frees every waiter, so each one ends instead
				// of blocking.
				while (!paused && !loadEnabled) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
				if (paused) {
					return null;
				}
			}
			Bitmap bmp = processBitmap(path);
			if (bmp == null) {
				return null;
			}
			BitmapDrawable drawable = new BitmapDrawable(resources, bmp);
			if (cache != null) {
				cache.put(path, drawable);
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Object data) {
			if (data != null && path.equals(view.getTag())) {
				view.setImageDrawable((BitmapDrawable) data);
			}
		}

	}

}
