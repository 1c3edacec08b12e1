package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * As a gesture listener it hands each tap to the activity's hotspot handler; as a holder it keeps
 * the detector that the activity feeds its touch events to.
 */
final class TouchListener extends GestureDetector.SimpleOnGestureListener {

	final MurderousIntent owner;
	private GestureDetector detector;

	/**
	 * This constructor leaves the detector null, so getGestureDetector() returns null.
	 */
	TouchListener(MurderousIntent murderousintent) {
		owner = murderousintent;
	}

	TouchListener(MurderousIntent murderousintent, Context context, GestureDetector gestureDetector) {
		owner = murderousintent;
		detector = gestureDetector;
	}

	public GestureDetector getGestureDetector() {
		return detector;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	/** The release of a tap (ACTION_UP) is what onHotspotTouch reads. */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return owner.onHotspotTouch(event);
	}

	/** The detector hands the second of two quick taps here instead of to onSingleTapUp. */
	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		// Called for the down, the moves and the up of the second tap, and each one is handed to
		// onHotspotTouch.
		return owner.onHotspotTouch(event);
	}
}
