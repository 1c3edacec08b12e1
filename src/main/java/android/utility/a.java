package android.utility;

import android.graphics.Bitmap;

import java.util.HashMap;

/** Scaled bitmaps kept by name, so that a screen opened again need not scale them again. */
public final class a {

	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private a() {
	}

	/** The bitmap stored under the name, or null. */
	public static synchronized Bitmap a(String name) {
		return cache.get(name);
	}

	public static synchronized void a(String name, Bitmap bitmap) {
		cache.put(name, bitmap);
	}
}
