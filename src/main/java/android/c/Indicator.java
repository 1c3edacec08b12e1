package android.c;

import android.content.Context;
import android.view.View;

/** A spacer in the how-to-play button row: width wide and height high, applied by applySize(). */
public class Indicator extends View {

	public int width;
	public int height;

	public Indicator(Context context) {
		super(context);
	}

	/**
	 * Changing width or height does nothing until this runs.
	 */
	public void applySize() {
		setMinimumWidth(width);
		setMinimumHeight(height);
	}

	/** Takes no more room than applySize() gave it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and takes the minimum size that applySize() set.
		setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
	}
}
