package android.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An image button: its normal bitmap, its pressed bitmap while touched, and a click listener. */
public class ImageButton extends ImageView {

	private Bitmap normal;
	private Bitmap pressed;
	private ClickListener listener;

	public ImageButton(Context context) {
		super(context);
	}

	/** Sets the normal bitmap. */
	public void setImage(Bitmap bitmap) {
		normal = bitmap;
		setImageBitmap(bitmap);
	}

	/** Sets the pressed bitmap. */
	public void setPressedImage(Bitmap bitmap) {
		pressed = bitmap;
	}

	/** Sets the click listener. */
	public void setClickListener(ClickListener clickListener) {
		listener = clickListener;
	}

	/**
	 * Returns true for every action, so the view keeps getting the up and cancel events that
	 * follow the down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (pressed != null)
				setImageBitmap(pressed);
			break;
		case MotionEvent.ACTION_UP:
			setImageBitmap(normal);
			// A release outside the view's bounds restores the normal bitmap but does not count as
			// a click.
			if (listener != null && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0
					&& event.getY() <= getHeight())
				listener.onClick();
			break;
		case MotionEvent.ACTION_CANCEL:
			setImageBitmap(normal);
			break;
		}
		return true;
	}
}
