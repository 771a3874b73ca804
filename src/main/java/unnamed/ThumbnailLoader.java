/*
 * Decodes at about width×width without the decoder's own cache, then crops the centre to an exact
 * square; any ImageLoader cache keeps the result.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * Square thumbnails of a given width, cropped from the centre of the sampled image.
 */
public class ThumbnailLoader extends ImageLoader {

	private final int width;

	public ThumbnailLoader(Context context, int width) {
		super(context);
		this.width = width;
	}

	@Override
	protected Bitmap processBitmap(String path) {
		Bitmap bmp = BitmapDecoder.decodeSampledBitmap(path, width, width, null);
		// extractThumbnail scales the sample so its shorter side fits the width, then cuts the
		// centred square.
		return bmp == null ? null : ThumbnailUtils.extractThumbnail(bmp, width, width);
	}

}
