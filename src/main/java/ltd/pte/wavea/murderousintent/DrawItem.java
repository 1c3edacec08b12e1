/*
 * Holds one bitmap with its draw position, layer and order; GameView copies these into TreeSets so
 * that layers are painted bottom-up.
 */
package ltd.pte.wavea.murderousintent;

import android.graphics.Bitmap;

final class DrawItem implements Comparable {

	private Bitmap bitmap;
	private float x;
	private float y;
	private int layer;
	private int order;
	private String fileName;

	final MurderousIntent intent;

	public DrawItem(MurderousIntent murderousIntent, Bitmap bitmap, float left, float up, int layer, int order, String file_name) {
		intent = murderousIntent;
		this.bitmap = bitmap;
		x = left;
		y = up;
		this.layer = layer;
		this.order = order;
		fileName = file_name;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Sorts by ascending layer, and within a layer the higher order comes first. It never returns
	 * 0, because equal layers always become 1 or -1, so a TreeSet keeps every item. Example:
	 * orders 5 and 3 in one layer put 5 first.
	 */
	@Override
	public int compareTo(Object obj) {
		DrawItem image = (DrawItem) obj;
		int d = new Integer(layer).compareTo(new Integer(image.layer));
		if (d == 0)
			if (new Integer(order).compareTo(new Integer(image.order)) > 0)
				d = -1;
			else
				d = 1;
		return d;
	}

	public int getLayer() {
		return layer;
	}

	public int getOrder() {
		return order;
	}

	public String getFileName() {
		return fileName;
	}
}
