package ltd.pte.wavea.murderousintent;

import android.graphics.Bitmap;

/**
 * The scaled icon of one item in the item bar, with its position and the file name of its variant.
 */
final class ItemIcon {

	private final Bitmap bitmap;
	private final int x;
	private final int y;
	private final String fileName;

	/**
	 * The activity argument is not stored.
	 */
	ItemIcon(MurderousIntent murderousIntent, Bitmap bitmap, int x, int y, String fileName) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.fileName = fileName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/** Item icons all share layer 1. */
	public int getLayer() {
		return 1;
	}

	/**
	 * Fixed at 1 like the layer, so this value does not order icons among themselves.
	 */
	public int getOrder() {
		return 1;
	}

	public String getFileName() {
		return fileName;
	}
}
