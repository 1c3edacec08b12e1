package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The opening screen laid over the root layout at start-up. It ends by itself after a short time
 * and then tells its listener.
 */
public final class InterstitialView extends FrameLayout implements Runnable {

	static final long SHOW_MILLIS = 2000;

	private final Handler handler;
	private InterstitialListener listener;

	public InterstitialView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.opening);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(0xff000000);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Covers the whole display. */
	public void setDisplay(Display display) {
		// A fixed pixel size taken from the display at the time of the call.
		setLayoutParams(new LayoutParams(display.getWidth(), display.getHeight()));
	}

	public void setListener(InterstitialListener interstitialListener) {
		listener = interstitialListener;
	}

	public void start() {
		setVisibility(VISIBLE);
		// The dismissal runs on the handler's thread, so that must be the UI thread for
		// setVisibility to be allowed.
		handler.postDelayed(this, SHOW_MILLIS);
	}

	@Override
	public void run() {
		// The view only hides itself. Taking it out of the root layout is left to the listener.
		setVisibility(GONE);
		if (listener != null)
			listener.onDismiss(this);
	}
}
