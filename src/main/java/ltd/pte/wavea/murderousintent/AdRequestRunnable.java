/*
 * Runnable that builds a fresh default ad request and starts loading it into the activity's
 * interstitial ad each time it runs.
 */
package ltd.pte.wavea.murderousintent;

final class AdRequestRunnable implements Runnable {
	AdRequestRunnable(MurderousIntent murderousIntent) {
		activity = murderousIntent;
	}
	
	final MurderousIntent activity;

	@Override
	public final void run() {
	    final com.google.ads.AdRequest adRequest = new com.google.ads.AdRequest();
	    
	    activity.interstitialAd.loadAd(adRequest);
	}
}
