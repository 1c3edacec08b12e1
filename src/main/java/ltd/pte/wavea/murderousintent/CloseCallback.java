/*
 * Callback run when the how-to-play view's close button is clicked.
 */
package ltd.pte.wavea.murderousintent;

public interface CloseCallback {
	public void onClose();

}
