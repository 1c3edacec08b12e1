/*
 * Builds the title menu as a vertical column of three image buttons, anchored at the bottom
 * centre, and sends their clicks to an ActionListener by comparing the clicked view with each
 * stored button. continueEnabled and shown keep the last requested state, so refresh() can apply
 * both again to the continue button and to the view's visibility. Clicks that come before
 * setListener are ignored.
 */
package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The title menu over the title scene: start, continue (disabled while no save exists) and how to
 * play. It is hidden until a transition shows it.
 */
final class MenuView extends LinearLayout implements View.OnClickListener {

	int buttonHeight;

	private final TouchImageButton startButton;
	private final TouchImageButton continueButton;
	private final TouchImageButton howToPlayButton;
	private ActionListener listener;
	private boolean continueEnabled = false;
	private boolean shown = false;

	MenuView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		startButton = addButton(context, R.drawable.menu_start, R.drawable.menu_start_on);
		continueButton = addButton(context, R.drawable.menu_continue, R.drawable.menu_continue_on);
		// Only the continue button gets an overlay; it is the only one whose enabled state
		// changes.
		continueButton.initOverlay(context);
		howToPlayButton = addButton(context, R.drawable.menu_howtoplay, R.drawable.menu_howtoplay_on);
		setPadding(0, 0, 0, buttonHeight);
		// Both flags still hold their initial false here, so the continue button starts disabled
		// and the menu starts GONE until setShown(true).
		refresh();
	}

	private TouchImageButton addButton(Context context, int normalId, int pressedId) {
		TouchImageButton button = new TouchImageButton(this, context, normalId, pressedId);
		button.setOnClickListener(this);
		addView(button);
		return button;
	}

	public void setListener(ActionListener actionListener) {
		listener = actionListener;
	}

	/** Enables continue. */
	public void setContinueEnabled(boolean allowContinue) {
		continueEnabled = allowContinue;
		// The flag is stored as well as passed to the button, so refresh() can pass it again
		// later.
		continueButton.updateState(allowContinue);
	}

	/** Shows or hides the menu. */
	public void setShown(boolean showTitle) {
		shown = showTitle;
		setVisibility(showTitle ? VISIBLE : GONE);
	}

	public void refresh() {
		setContinueEnabled(continueEnabled);
		setShown(shown);
	}

	@Override
	public void onClick(View view) {
		if (listener == null)
			return;
		// Matches the clicked view by object identity against the three stored buttons; any other
		// view is ignored.
		if (view == startButton)
			listener.onStartGame();
		else if (view == continueButton)
			listener.onContinueGame();
		else if (view == howToPlayButton)
			listener.onHowToPlay();
	}
}
