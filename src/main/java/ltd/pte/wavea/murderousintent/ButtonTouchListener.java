/*
 * Shows a TouchImageButton's pressed image while a finger is down and hides it again on release or
 * cancel, and does nothing while the button's enabled flag is false.
 */
package ltd.pte.wavea.murderousintent;

import android.view.MotionEvent;
import android.view.View;

final class ButtonTouchListener implements View.OnTouchListener {

	final TouchImageButton button;

	ButtonTouchListener(TouchImageButton touchimagebutton) {
		button = touchimagebutton;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {

		if (button.enabled) {
			switch (motionevent.getAction()) {
			// タッチ開始
			case MotionEvent.ACTION_DOWN:
				button.pressedImage.setVisibility(View.VISIBLE);
				break;
			// タッチ終了
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				button.pressedImage
						.setVisibility(View.INVISIBLE);
				break;
			}
		}  

		// Returning false leaves the event unconsumed, so the view's other touch handling still
		// receives it.
		return false;
	}
}
