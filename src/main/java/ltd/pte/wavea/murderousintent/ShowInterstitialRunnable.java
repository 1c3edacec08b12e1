/*
 * Builds an interstitial view sized to the window's default display, places it over the activity's
 * root layout and starts it. InterstitialDismissListener later restores the regular ads and
 * removes the view.
 */
package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.view.Display;
import android.view.Window;

final class ShowInterstitialRunnable implements Runnable {
	ShowInterstitialRunnable(MurderousIntent murderousIntent, Context ctx, Window windw) {
		activity = murderousIntent;
		context = ctx;
		window = windw;
	}

	final MurderousIntent activity;
	private final Context context;
	private final Window window;

	@Override
	public final void run() {
		final InterstitialView interstitialView = new InterstitialView(context, activity.handler);
		final Display display = window.getWindowManager().getDefaultDisplay();
		interstitialView.setDisplay(display);
		// The listener keeps this runnable so it can reach the activity when the view is
		// dismissed.
		interstitialView.setListener(new InterstitialDismissListener(this));

		activity.rootLayout.addView(interstitialView);
		// The view is started only after it has been added to the layout.
		interstitialView.start();
	}
}
