package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.media.AudioManager;

/** Prepares and frees what the game's sounds share: the music player and the audio service. */
final class SoundManager {

	private static Context context;
	static AudioManager audioManager;

	private SoundManager() {
	}

	/** Frees the music player. */
	static void release() {
		SoundService.stop();
		// After release, isMuted reads false until load runs again.
		audioManager = null;
	}

	static void init(Context applicationContext) {
		context = applicationContext;
	}

	/** Gets the audio service that tells whether sound is muted. */
	static void load() {
		// init must run first, or context is null here.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
}
