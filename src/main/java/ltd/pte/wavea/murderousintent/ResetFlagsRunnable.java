/*
 * Runnable that clears the owner's waitingTime and waitingInput flags when it runs.
 */
package ltd.pte.wavea.murderousintent;

final class ResetFlagsRunnable implements Runnable {

	final MurderousIntent owner;
	
	ResetFlagsRunnable(MurderousIntent murderousintent) {
		owner = murderousintent;
	}

	@Override
	public final void run() {
		owner.waitingTime = false;
		owner.waitingInput = false;
	}

}
