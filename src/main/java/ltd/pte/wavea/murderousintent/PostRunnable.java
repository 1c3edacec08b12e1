package ltd.pte.wavea.murderousintent;

final class PostRunnable implements Runnable  {

	final VisibilityListener owner;

    PostRunnable(VisibilityListener visibilitylistener)
    {
    	owner = visibilitylistener;
    }
	
	@Override
	public final void run() {
		MurderousIntent.showHowToPlay(owner.owner);
	}

}
