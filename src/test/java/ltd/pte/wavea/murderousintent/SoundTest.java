/*
 * Checks the game's sound through Robolectric shadows. MediaPlayer instances are collected as they
 * are made and counted by their STARTED state. The SoundPool behind SoundPlayer is reached by
 * reflection to read its playbacks and pause flag. PausingSoundPool is installed for the whole
 * class through @Config, so autoPause and autoResume leave a visible mark. The music preference is
 * written to the default shared preferences before or during a test to see which of the script's
 * tracks start.
 */
package ltd.pte.wavea.murderousintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.sound.SoundPlayer;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Music for the script's M<n>, the sound toggle, the typing tick and its volume. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.PausingSoundPool.class)
public class SoundTest {

    /** SoundPool's auto pause and resume, which Robolectric leaves out, told apart. */
    @Implements(SoundPool.class)
    public static class PausingSoundPool extends ShadowSoundPool {
        /**
         * Set by autoPause and cleared by autoResume. A new pool starts false.
         */
        boolean paused;

        @Implementation
        protected void autoPause() {
            paused = true;
        }

        @Implementation
        protected void autoResume() {
            paused = false;
        }
    }

    /**
     * Filled by the create listener set in open(), so it holds every player made after that call,
     * playing or not.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void musicPlaysOnlyWhileSoundIsOnAndMusicIsEnabled() {
        // Music is off before the game opens, so the title's track must not start.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("music", false).commit();
        open();
        assertEquals(0, playing()); // M3 of the title
        // Turning music back on takes effect at the next track without reopening the game.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("music", true).commit();
        host.tap(160, 303).waitFor(() -> host.activity.overlayShown);
        assertEquals(1, playing()); // M1 of the game's start
        // players.get(0) is the game's first track, so the title made no player while music was
        // off.
        assertEquals(R.raw.music_1, shadowOf(players.get(0)).getSourceResId());
        host.tap(40, 318).waitFor(() -> !host.activity.overlayShown && host.activity.waitingInput).read();
        host.tap(285, 456); // sound off
        assertEquals(0, playing());
        host.tap(40, 403);
        host.activity.optionView.findViewById(R.id.option_restart).performClick();
        host.waitFor(() -> host.activity.menuView.getVisibility() == View.VISIBLE);
        assertEquals(0, playing()); // M3 of the title again
        // Still only one player in total: the title, with sound off, made no new one.
        assertEquals(1, players.size());
    }

    @Test
    public void theTypingTickFollowsMV() {
        open();
        // No typing tick sounds before the game starts.
        assertTrue(pool().getResourcePlaybacks(R.raw.se02).isEmpty());
        host.tap(160, 303).waitFor(() -> host.activity.waitingInput && host.activity.textInput.getText() != null);
        List<ShadowSoundPool.Playback> ticks = pool().getResourcePlaybacks(R.raw.se02);
        // Several ticks are expected once the start text has typed out.
        assertTrue(ticks.size() > 5);
        for (ShadowSoundPool.Playback tick : ticks)
            assertEquals(0.8F, tick.leftVolume, 0.001F); // MV80
    }

    @Test
    public void pauseAndResumeReachThePlayer() {
        open();
        // controller.pause() runs the activity's pause, which must reach autoPause on the pool.
        host.controller.pause();
        assertTrue(pool().paused);
        host.controller.resume();
        assertFalse(pool().paused);
    }

    /** Opens the game, keeping each music player it makes. */
    private void open() {
        // Set before open() so players made while the title starts are caught too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host = new GameHost().open();
    }

    private int playing() {
        int n = 0;
        for (MediaPlayer player : players)
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
                n++;
        return n;
    }

    private PausingSoundPool pool() {
        try {
            // pool is private in SoundPlayer. Shadow.extract returns a PausingSoundPool because
            // @Config installs that shadow for SoundPool.
            java.lang.reflect.Field pool = SoundPlayer.class.getDeclaredField("pool");
            pool.setAccessible(true);
            // soundPlayer is static on MurderousIntent, so the pool read here is the one the open
            // game uses.
            return Shadow.extract(pool.get(MurderousIntent.soundPlayer));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
