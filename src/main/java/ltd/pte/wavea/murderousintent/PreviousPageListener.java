/*
 * Click handler that moves the how-to-play view back one page; at page 0, setPage rejects -1 and
 * nothing changes.
 */
package ltd.pte.wavea.murderousintent;

final class PreviousPageListener implements android.c.ClickListener {
			
			final HowToPlayView owner;
			PreviousPageListener(HowToPlayView howtoplayview) {
				owner = howtoplayview;
			}
			@Override
			public final  boolean onClick() {
				owner.setPage(owner.currentPage-1);
				return false;
			}			
}
