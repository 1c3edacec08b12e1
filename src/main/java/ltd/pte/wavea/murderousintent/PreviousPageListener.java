package ltd.pte.wavea.murderousintent;

final class PreviousPageListener implements android.c.c {
			
			final HowToPlayView owner;
			PreviousPageListener(HowToPlayView howtoplayview) {
				owner = howtoplayview;
			}
			@Override
			public final  boolean a() {
				owner.setPage(owner.currentPage-1);
				return false;
			}			
}
