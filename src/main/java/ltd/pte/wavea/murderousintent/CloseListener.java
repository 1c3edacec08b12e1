package ltd.pte.wavea.murderousintent;

final class CloseListener implements android.c.c {
			
			final HowToPlayView owner;
			CloseListener(HowToPlayView howtoplayview) {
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
