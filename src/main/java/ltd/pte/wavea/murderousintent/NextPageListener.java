/*
 * Click handler that moves the how-to-play view forward one page; at page 4, setPage rejects 5 and
 * nothing changes.
 */
package ltd.pte.wavea.murderousintent;

final class NextPageListener implements android.c.ClickListener {
			
			final HowToPlayView owner;
			NextPageListener(HowToPlayView howtoplayview) {
				owner = howtoplayview;
			}
			@Override
			public final  boolean onClick() {
				owner.setPage(owner.currentPage+1);
				return false;
			}				
}
