package ltd.pte.wavea.murderousintent;

/**
 * Creates a script text field ("DI", "DIA", "DIN", "DIJ") on the UI thread. The input mode is 1
 * for visible-password text, 2 for numbers and anything else for plain text.
 */
final class EditTextRunnable implements Runnable {

	final MurderousIntent owner;
	/**
	 * These are fixed at construction, so later changes in the script do not reach a field still
	 * waiting in the queue.
	 */
	private final int inputMode, no, type, x, y, limit, r, g, b, width, height;
	private final boolean reset;

	EditTextRunnable(MurderousIntent murderousintent, int inputMode, int no, int type, int x, int y, int limit, int r,
			int g, int b, boolean reset, int width, int height) {
		owner = murderousintent;
		this.inputMode = inputMode;
		this.no = no;
		this.type = type;
		this.x = x;
		this.y = y;
		this.limit = limit;
		this.r = r;
		this.g = g;
		this.b = b;
		this.reset = reset;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		// inputMode, the first constructor argument, goes last to drawEditText.
		MurderousIntent.drawEditText(owner, no, type, x, y, limit, r, g, b, reset, width, height, inputMode);
	}
}
