/*
 * Checks the screens around play: the opening interstitial, the title menu, the how-to-play pages,
 * the options panel during a game and the Prefs settings screen. Most tests open a GameHost at the
 * title and tap at screen coordinates. tap(View) turns a view into the centre of its window
 * position, so buttons are hit without fixed numbers. State is read from the activity's fields,
 * such as overlayView, optionView and menuView visibility. stop() tears down whatever host a test
 * left.
 */
package ltd.pte.wavea.murderousintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The title menu, the opening screen, the options, how to play and the settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    private GameHost host;

    @After
    public void stop() {
        // The settings test never makes a host, so null must be skipped.
        if (host != null)
            host.stop();
    }

    @Test
    public void theOpeningScreensEndLetsTheGameDraw() throws Exception {
        // pass(1000) without open() stays on the opening screen.
        host = new GameHost().pass(1000);
        // surface is private in GameHost, so it is read by reflection. The same Bitmap is compared
        // again after open(), so it reflects later drawing.
        java.lang.reflect.Field surface = GameHost.class.getDeclaredField("surface");
        surface.setAccessible(true);
        Bitmap shot = (Bitmap) surface.get(host);
        // A new ARGB_8888 bitmap is all zeros, so sameAs(blank) means nothing has been drawn yet.
        Bitmap blank = Bitmap.createBitmap(shot.getWidth(), shot.getHeight(), Bitmap.Config.ARGB_8888);
        // While the InterstitialView is the topmost child and ads are off, the game surface stays
        // blank.
        assertTrue(host.activity.rootLayout.getChildAt(host.activity.rootLayout.getChildCount() - 1) instanceof InterstitialView);
        assertFalse(host.activity.adsEnabled);
        assertTrue(shot.sameAs(blank));
        host.open();
        assertFalse(host.activity.rootLayout.getChildAt(host.activity.rootLayout.getChildCount() - 1) instanceof InterstitialView);
        assertFalse(shot.sameAs(blank));
    }

    @Test
    public void continueIsDisabledWhileNoSaveExists() {
        open();
        // The cover over Continue shows while no save exists, and tapping Continue's spot leaves
        // the menu up.
        View disabled = ((ViewGroup) host.activity.menuView.getChildAt(1)).getChildAt(2);
        assertEquals(View.VISIBLE, disabled.getVisibility());
        host.tap(160, 347);
        assertEquals(View.VISIBLE, host.activity.menuView.getVisibility());
    }

    @Test
    public void howToPlayPagesOneToFiveAndClosesBackToTheMenuAndTheGame() {
        open();
        host.tap(160, 391);
        HowToPlayView view = host.activity.overlayView;
        // The fourth child is the page row, and its first and fifth children are the previous and
        // next arrows.
        ViewGroup row = (ViewGroup) view.getChildAt(3);
        View prev = row.getChildAt(0), next = row.getChildAt(4);
        assertEquals(View.INVISIBLE, prev.getVisibility());
        // Four taps from page index 0 reach index 4, the fifth page. Next then hides, and one more
        // tap changes nothing.
        for (int page = 1; page < 5; page++)
            tap(next);
        assertEquals(4, view.currentPage);
        assertEquals(View.INVISIBLE, next.getVisibility());
        tap(next);
        assertEquals(4, view.currentPage);
        tap(prev);
        assertEquals(3, view.currentPage);
        assertEquals(View.VISIBLE, next.getVisibility());
        // The third child closes the overlay, which clears overlayView to null.
        tap(view.getChildAt(2));
        assertNull(host.activity.overlayView);
        assertEquals(View.VISIBLE, host.activity.menuView.getVisibility());
        // The first visit to room 1 opens it from the script; closed, the room takes taps again.
        host.startGame();
        host.tap(290, 200).waitFor(this::inRoom2);
    }

    @Test
    public void optionsOpenHowToPlayContinueAndRestart() {
        open();
        host.startGame();
        openOptions();
        // How-to-play from the options sets overlayShown. Closing it returns to the options panel,
        // still visible.
        host.activity.optionView.findViewById(R.id.option_howtoplay).performClick();
        host.pass(300);
        assertTrue(host.activity.overlayShown);
        tap(host.activity.overlayView.getChildAt(2));
        assertFalse(host.activity.overlayShown);
        assertEquals(View.VISIBLE, host.activity.optionView.getVisibility());
        host.activity.optionView.findViewById(R.id.option_continue).performClick();
        // Continue hides the panel with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, host.activity.optionView.getVisibility());
        host.tap(290, 200).waitFor(this::inRoom2);
        openOptions();
        host.activity.optionView.findViewById(R.id.option_restart).performClick();
        // Restart goes back to the title and hides the panel.
        host.waitFor(() -> host.activity.menuView.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, host.activity.optionView.getVisibility());
    }

    @Test
    public void theSettingsScreenSwitchesMusicOff() {
        // Prefs is built on its own through Robolectric, and music starts enabled by default.
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        assertTrue(Prefs.isMusicEnabled(prefs));
        ListView list = prefs.getListView();
        // Clicking the first row toggles music. It is read back through the application context,
        // so the change is stored and not only shown.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(Prefs.isMusicEnabled(RuntimeEnvironment.getApplication()));
    }

    private void open() {
        host = new GameHost().open();
    }

    /** Taps the option button once the text is read (a tap before only finishes the text). */
    private void openOptions() {
        host.read().tap(40, 403);
        assertEquals(View.VISIBLE, host.activity.optionView.getVisibility());
    }

    private boolean inRoom2() {
        return "2".equals(host.activity.flags.get("R10"));
    }

    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Halves are taken as floats, so an odd width or height is not rounded down.
        host.tap(at[0] + view.getWidth() / 2F, at[1] + view.getHeight() / 2F);
    }
}
