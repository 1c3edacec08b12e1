package ltd.pte.wavea.murderousintent;

final class MainActivityListener implements ActionListener {

    final MurderousIntent owner;

    MainActivityListener(MurderousIntent murderousintent)  {
    	owner = murderousintent;
    }
    
	@Override
	public final void onDismiss() {		
		owner.finishTransition();
		MurderousIntent.postAnalyticsSpend(owner, "N050");	
	}
	@Override
	public final void onPrimary() {		
		if (MurderousIntent.getConnectionStatus(owner.getApplicationContext())) {
	        owner.finishTransition();	
	        owner.onPurchaseCoin("R38", "5");
	        MurderousIntent.postAnalyticsSpend(owner, "N050");
		}
	}
	@Override
	public final void onSecondary() {
		MurderousIntent.sendPurchaseConfirmation(owner);
	}
	
}
