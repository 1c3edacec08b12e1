package android.sound;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

/** Plays one short sound effect, such as the typing tick, at a set volume. */
public class SoundPlayer {

	private final Activity activity;
	private SoundPool pool;
	private int soundId;
	private float volume = 1.0F;

	public SoundPlayer(Activity activity) {
		this.activity = activity;
	}

	/** Loads the raw resource of that name. */
	public void load(String name) {
		int resId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
		// An unknown name leaves pool null, so play, pause, resume and release then do nothing.
		if (resId == 0)
			return;
		// At most one stream sounds at a time.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous, so a play() before it finishes may make no sound.
		soundId = pool.load(activity.getApplicationContext(), resId, 1);
	}

	/** From 0 (silent) to 1 (full). */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	public void play() {
		if (pool != null)
			pool.play(soundId, volume, volume, 1, 0, 1.0F);
	}

	public void pause() {
		if (pool != null)
			pool.autoPause();
	}

	public void resume() {
		if (pool != null)
			pool.autoResume();
	}

	/** Frees the loaded sound. */
	public void release() {
		if (pool != null)
			pool.release();
		pool = null;
	}
}
