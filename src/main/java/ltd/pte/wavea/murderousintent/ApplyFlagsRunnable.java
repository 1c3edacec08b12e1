package ltd.pte.wavea.murderousintent;

/**
 * Carries two flags captured at construction onto the menu view when run.
 */
final class ApplyFlagsRunnable implements Runnable {
	private final boolean allowContinue;
	private final boolean showTitle;

	ApplyFlagsRunnable(MurderousIntent murderousIntent, boolean allowContinueRef, boolean showTitleRef) {
		activity = murderousIntent;
		allowContinue = allowContinueRef;
		showTitle = showTitleRef;
	}

	final MurderousIntent activity;

	@Override
	public final void run() {
		// Continue is set before the menu is shown or hidden; both always apply together.
		activity.menuView.setContinueEnabled(allowContinue);
		activity.menuView.setShown(showTitle);
	}
}
