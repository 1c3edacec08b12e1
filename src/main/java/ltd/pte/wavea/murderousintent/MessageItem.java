package ltd.pte.wavea.murderousintent;

/**
 * A line of text drawn over the scene. It takes its colour from the red, green and blue values
 * that the script's last "MC" command wrote into messageColor.
 */
final class MessageItem {

	private final int id;
	private final int x;
	private final int y;
	private final String text;
	private final int red;
	private final int green;
	private final int blue;

	/**
	 * width, height and type are accepted but not kept.
	 */
	MessageItem(MurderousIntent murderousIntent, int id, int x, int y, int width, int height, int type, String text) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.text = text;
		// The colour is copied now, so a later MC leaves this message as it is. messageColor needs
		// at least three entries.
		red = murderousIntent.messageColor[0];
		green = murderousIntent.messageColor[1];
		blue = murderousIntent.messageColor[2];
	}

	public int getId() {
		return id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getText() {
		return text;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
