package android.compat.graphics;

import android.content.Context;
import android.graphics.Bitmap;

/** The pixel format that decoded images are asked for. */
public final class BitmapConfigs {

	private BitmapConfigs() {
	}

	/**
	 * Always ARGB_8888, four bytes per pixel, whatever the context.
	 */
	public static Bitmap.Config preferredConfig(Context context) {
		return Bitmap.Config.ARGB_8888;
	}
}
