/*
 * Handles the option menu's three choices for MurderousIntent. Continue clears optionViewShown and
 * hides the menu and its overlay. Restart restarts the game before hiding both. How-to-play is
 * posted to the owner's handler rather than shown at once.
 */
package ltd.pte.wavea.murderousintent;

import android.view.View;

import dg.view.OptionViewListener;

final class OptionListener implements OptionViewListener {

	final MurderousIntent owner;
	
	OptionListener(MurderousIntent murderousintent) {
		owner = murderousintent;
	}

	@Override
	public final void onContinue() {
		owner.optionViewShown = false;
		owner.optionView.setVisibility(View.INVISIBLE);
		owner.overlayFrame.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public final void onRestart() {
		owner.restartGame();
		owner.optionView.setVisibility(View.INVISIBLE);
		owner.overlayFrame.setVisibility(View.INVISIBLE);		
	}
	
	@Override
	public final void onHowToPlay() {
		// The ShowHowToPlayRunnable runs later on the handler's thread, after this callback has
		// returned.
		owner.handler.post(new ShowHowToPlayRunnable(this));  
	}

}
