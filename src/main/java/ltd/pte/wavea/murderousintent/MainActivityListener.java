/*
 * Routes main-menu actions to the MurderousIntent owner. Start and continue both end the current
 * transition and jump to label "N050". Continue does so only when canContinueGame allows it, and
 * sets flag "R38" to "5" before the jump. How-to-play opens the guide.
 */
package ltd.pte.wavea.murderousintent;

final class MainActivityListener implements ActionListener {

    final MurderousIntent owner;

    MainActivityListener(MurderousIntent murderousintent)  {
    	owner = murderousintent;
    }
    
	@Override
	public final void onStartGame() {		
		owner.finishTransition();
		owner.jumpToLabelTarget("N050");	
	}
	@Override
	public final void onContinueGame() {		
		// When canContinueGame returns false, the tap does nothing.
		if (MurderousIntent.canContinueGame(owner.getApplicationContext())) {
	        owner.finishTransition();	
	        owner.setFlag("R38", "5", 0);
	        owner.jumpToLabelTarget("N050");
		}
	}
	@Override
	public final void onHowToPlay() {
		MurderousIntent.showHowToPlay(owner);
	}
	
}
