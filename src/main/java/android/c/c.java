package android.c;

/** What an image button runs when it is clicked. */
public interface c {
	boolean a();
}
