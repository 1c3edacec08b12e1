/*
 * When an interstitial is dismissed, brings back the activity's regular ads through showAds and
 * detaches the dismissed view from the root layout.
 */
package ltd.pte.wavea.murderousintent;

final class InterstitialDismissListener implements InterstitialListener {
	InterstitialDismissListener(ShowInterstitialRunnable showInterstitialRunnable) {
		parent = showInterstitialRunnable;
	}

	final ShowInterstitialRunnable parent;

	@Override
	public final void onDismiss(InterstitialView view) {
		parent.activity.showAds();
		parent.activity.rootLayout.removeView(view);
	}
}
