package ltd.pte.wavea.murderousintent;

final class PreviousPageListener implements android.c.c {
			
			final HowToPlayView owner;
			PreviousPageListener(HowToPlayView howtoplayview) {
				owner = howtoplayview;
			}
			@Override
			public final  boolean a() {
				if(owner.callback != null){
					owner.callback.onClose();
				}
				return false;
			}
					
}
