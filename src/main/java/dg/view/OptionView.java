/*
 * Forwards taps on the options screen's three buttons to a single OptionViewListener.
 * onFinishInflate wires each button, found by id in the inflated layout, to this view's onClick,
 * which picks the listener method from the clicked view's id. Until setListener is called, taps do
 * nothing.
 */
package dg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ltd.pte.wavea.murderousintent.R;

/** The options screen, inflated from R.layout.option_view: continue, restart and how to play. */
public class OptionView extends LinearLayout implements View.OnClickListener {

	private OptionViewListener listener;

	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Placed here because the layout's children exist only once inflation has finished.
		findViewById(R.id.option_continue).setOnClickListener(this);
		findViewById(R.id.option_restart).setOnClickListener(this);
		findViewById(R.id.option_howtoplay).setOnClickListener(this);
	}

	public void setListener(OptionViewListener optionViewListener) {
		listener = optionViewListener;
	}

	/** The activity is paused: no button stays pressed. */
	public void pause() {
		// Only direct children are reset; a button nested deeper in the layout keeps its pressed
		// state.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setPressed(false);
	}

	@Override
	public void onClick(View view) {
		if (listener == null)
			return;
		int id = view.getId();
		if (id == R.id.option_continue)
			listener.onContinue();
		else if (id == R.id.option_restart)
			listener.onRestart();
		else if (id == R.id.option_howtoplay)
			listener.onHowToPlay();
	}
}
