package android.utility;

import android.graphics.Bitmap;

import java.util.HashMap;

/** Scaled bitmaps kept by name, so that a screen opened again need not scale them again. */
public final class BitmapCache {

	/**
	 * Entries are never removed, so every bitmap put here stays in memory for the life of the
	 * process.
	 */
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private BitmapCache() {
	}

	/** The bitmap stored under the name, or null. */
	public static synchronized Bitmap get(String name) {
		return cache.get(name);
	}

	public static synchronized void put(String name, Bitmap bitmap) {
		cache.put(name, bitmap);
	}
}
