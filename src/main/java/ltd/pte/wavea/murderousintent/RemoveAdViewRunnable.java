/*
 * Removes the activity's banner from the root layout, destroys it and nulls the field. Clearing
 * the field lets AddAdViewRunnable create a new banner later.
 */
package ltd.pte.wavea.murderousintent;

final class RemoveAdViewRunnable implements Runnable {

	RemoveAdViewRunnable(MurderousIntent murderousIntent) {
		activity = murderousIntent;
	}

	final MurderousIntent activity;

	@Override
	public final void run() {
		if (activity.adView != null) {
			activity.rootLayout.removeView(activity.adView);
			activity.adView.destroy();
			activity.adView = null;
		}
	}

}
