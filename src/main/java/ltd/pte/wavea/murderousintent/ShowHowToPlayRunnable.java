/*
 * Runnable that opens the how-to-play screen for the MurderousIntent held by its OptionListener,
 * so the call can be deferred through a handler.
 */
package ltd.pte.wavea.murderousintent;

final class ShowHowToPlayRunnable implements Runnable  {

	final OptionListener owner;

    ShowHowToPlayRunnable(OptionListener optionlistener)
    {
    	owner = optionlistener;
    }
	
	@Override
	public final void run() {
		MurderousIntent.showHowToPlay(owner.owner);
	}

}
