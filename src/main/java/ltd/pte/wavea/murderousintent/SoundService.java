package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/** Plays the game's music: track n is the raw resource "music_n", looped. */
final class SoundService {

	private static MediaPlayer player;

	private SoundService() {
	}

	/** Starts track n in place of the one playing, unless music is off in the settings. */
	static synchronized void play(Context context, int n) {
		if (!Prefs.isMusicEnabled(context))
			return;
		int resId = context.getResources().getIdentifier("music_" + n, "raw", context.getPackageName());
		// A missing track leaves the current music playing, since stop comes only after the
		// lookup.
		if (resId == 0)
			return;
		stop();
		player = MediaPlayer.create(context, resId);
		// create gives null when the resource cannot be prepared. Then nothing plays, and the old
		// track is already stopped.
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	static synchronized void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** True while the music stream is turned all the way down. */
	static boolean isMuted() {
		return SoundManager.audioManager != null
				&& SoundManager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}
}
