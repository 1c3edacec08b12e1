package ltd.pte.wavea.murderousintent;

/** Told when the opening screen ends. */
public interface InterstitialListener {
	/**
	 * Called on the handler's thread after the view has already been set to GONE.
	 */
	void onDismiss(InterstitialView view);
}
