/*
 * Creates a banner ad view, pins it to the top of the activity's root layout and loads the
 * activity's stored ad request into it. The new view is saved in the activity's adView field, so
 * later runs see it and skip, and RemoveAdViewRunnable can find it.
 */
package ltd.pte.wavea.murderousintent;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.ads.AdView;

final class AddAdViewRunnable implements Runnable {

	AddAdViewRunnable(MurderousIntent murderousIntent) {
		activity = murderousIntent;
	}

	final MurderousIntent activity;

	@Override
	public final void run() {
		// Only one banner at a time, and only once an ad request exists
		if (activity.nendAdView == null && activity.adlantisView == null && activity.adView == null && activity.adRequest != null) {  
			// Devices reporting the "Kindle Fire" model get a fixed 600x90 banner size; all others
			// get the standard banner size.
			if (BuildInfo.isModel("Kindle Fire")) {
				final com.google.ads.AdSize adSize = new com.google.ads.AdSize(600, 90);
				activity.adView = new AdView(activity.activity, adSize, activity.adUnitId);
			} else {
				final com.google.ads.AdSize adSize = com.google.ads.AdSize.BANNER;
				activity.adView = new AdView(activity.activity, adSize, activity.adUnitId);
			}

			final FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// The banner is centred horizontally and pushed down from the top edge by the
			// activity's adTopMargin.
			layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			layout.setMargins(0, activity.adTopMargin, 0, 0);
			activity.adView.setLayoutParams(layout);

			activity.rootLayout.addView(activity.adView);
			// The request is loaded only after the view has been attached to the root layout.
			activity.adView.loadAd(activity.adRequest);
		}
	}

}
