package ltd.pte.wavea.murderousintent;

/**
 * Paces the render loop at one frame every 20 ms.
 */
final class FrameTimer {

	private static final long FRAME_MILLIS = 20;

	private long nextFrame = System.currentTimeMillis();

	/** Waits until the next frame is due; false when the wait was interrupted. */
	public boolean tick() {
		nextFrame += FRAME_MILLIS;
		long wait = nextFrame - System.currentTimeMillis();
		// When a frame ran late, the schedule restarts from now instead of rushing frames to catch
		// up.
		if (wait <= 0) {
			nextFrame = System.currentTimeMillis();
			return true;
		}
		try {
			Thread.sleep(wait);
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
