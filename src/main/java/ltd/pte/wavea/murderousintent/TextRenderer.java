package ltd.pte.wavea.murderousintent;

/**
 * Holds the script text that GameView types out below the play area.
 */
final class TextRenderer {

	private String text = null;

	/**
	 * The activity argument is not stored.
	 */
	TextRenderer(MurderousIntent murderousIntent) {
	}

	/** The current text, or null when none is shown. */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Same as setText(null).
	 */
	public void clear() {
		text = null;
	}
}
