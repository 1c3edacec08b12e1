package ltd.pte.wavea.murderousintent;

final class NextPageListener implements android.c.c {
			
			final HowToPlayView owner;
			NextPageListener(HowToPlayView howtoplayview) {
				owner = howtoplayview;
			}
			@Override
			public final  boolean a() {
				owner.setPage(owner.currentPage+1);
				return false;
			}				
}
