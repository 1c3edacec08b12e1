package ltd.pte.wavea.murderousintent;

final class MainActivityListener implements ActionListener {

    final MurderousIntent owner;

    MainActivityListener(MurderousIntent murderousintent)  {
    	owner = murderousintent;
    }
    
	@Override
	public final void onDismiss() {		
		owner.finishTransition();
		MurderousIntent.access$800(owner, "N050");	
	}
	@Override
	public final void onPrimary() {		
		if (MurderousIntent.access$1700(owner.getApplicationContext())) {
	        owner.finishTransition();	
	        MurderousIntent.access$1000(owner, "R38", "5");
	        MurderousIntent.access$800(owner, "N050");
		}
	}
	@Override
	public final void onSecondary() {
		MurderousIntent.access$3100(owner);
	}
	
}
