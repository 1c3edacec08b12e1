package ltd.pte.wavea.murderousintent;

final class ShowHowToPlayRunnable implements Runnable  {

	final VisibilityListener owner;

    ShowHowToPlayRunnable(VisibilityListener visibilitylistener)
    {
    	owner = visibilitylistener;
    }
	
	@Override
	public final void run() {
		MurderousIntent.showHowToPlay(owner.owner);
	}

}
