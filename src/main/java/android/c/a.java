package android.c;

import android.content.Context;
import android.view.View;

/** A spacer in the how-to-play button row: a wide and b high, applied by a(). */
public class a extends View {

	public int a;
	public int b;

	public a(Context context) {
		super(context);
	}

	public void a() {
		setMinimumWidth(a);
		setMinimumHeight(b);
	}

	/** Takes no more room than a() gave it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
	}
}
