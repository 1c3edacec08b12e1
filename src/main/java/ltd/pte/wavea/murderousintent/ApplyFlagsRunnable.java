package ltd.pte.wavea.murderousintent;

/**
 * Carries two flags captured at construction onto the menu view when run.
 */
final class ApplyFlagsRunnable implements Runnable {
	private final boolean firstFlag;
	private final boolean secondFlag;

	ApplyFlagsRunnable(MurderousIntent murderousIntent, boolean flag, boolean anotherFlag) {
		activity = murderousIntent;
		firstFlag = flag;
		secondFlag = anotherFlag;
	}

	final MurderousIntent activity;

	@Override
	public final void run() {
		// First flag is set before the second; both always apply together.
		activity.menuView.setFirstFlag(firstFlag);
		activity.menuView.setSecondFlag(secondFlag);
	}
}
