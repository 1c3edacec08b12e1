package android.c;

/** What an image button runs when it is clicked. */
public interface ClickListener {
	/**
	 * ImageButton ignores the return value and consumes the touch either way.
	 */
	boolean onClick();
}
