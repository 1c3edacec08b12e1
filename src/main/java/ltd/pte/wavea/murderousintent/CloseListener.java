/*
 * Click handler for the how-to-play close button that forwards to the view's CloseCallback, and
 * does nothing when no callback has been set.
 */
package ltd.pte.wavea.murderousintent;

final class CloseListener implements android.c.ClickListener {
			
			final HowToPlayView owner;
			CloseListener(HowToPlayView howtoplayview) {
				owner = howtoplayview;
			}
			@Override
			public final  boolean onClick() {
				if(owner.callback != null){
					owner.callback.onClose();
				}
				return false;
			}
					
}
