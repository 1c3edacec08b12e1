/*
 * Runnable whose only job is to refresh the activity's menu view each time it is run.
 */
package ltd.pte.wavea.murderousintent;

final class RefreshRunnable implements Runnable {
	RefreshRunnable(MurderousIntent murderousIntent) {
		activity = murderousIntent;
	}

	final MurderousIntent activity;

	@Override
	public final void run() {
		activity.menuView.refresh();
	}
}
