package android.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An image button: its normal bitmap, its pressed bitmap while touched, and a click listener. */
public class d extends ImageView {

	private Bitmap normal;
	private Bitmap pressed;
	private c listener;

	public d(Context context) {
		super(context);
	}

	/** Sets the normal bitmap. */
	public void b(Bitmap bitmap) {
		normal = bitmap;
		setImageBitmap(bitmap);
	}

	/** Sets the pressed bitmap. */
	public void a(Bitmap bitmap) {
		pressed = bitmap;
	}

	/** Sets the click listener. */
	public void a(c clickListener) {
		listener = clickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (pressed != null)
				setImageBitmap(pressed);
			break;
		case MotionEvent.ACTION_UP:
			setImageBitmap(normal);
			if (listener != null && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0
					&& event.getY() <= getHeight())
				listener.a();
			break;
		case MotionEvent.ACTION_CANCEL:
			setImageBitmap(normal);
			break;
		}
		return true;
	}
}
