/*
 * Plays the shipped game script through GameHost under Robolectric, driving it only by taps at
 * screen coordinates and checking the results through the activity's flags map, its scene number
 * and sampled pixel colours. Each test starts a fresh host. open() leaves it at the title, and
 * newGame() takes it on into the first room. The shared host field lets stop() tear down whichever
 * host the test left last. Waits poll for the target scene together with waitingInput, so a tap
 * lands only once the room accepts input, and read() lets typed-out text finish before the next
 * step.
 */
package ltd.pte.wavea.murderousintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The jobs of the shipped game script, played by taps from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * Kept in a field so stop() reaches the host even when a test replaces it part-way, as
     * saveAndExitThenContinueRestoresTheFlags does after its own stop().
     */
    private GameHost host;

    @After
    public void stop() {
        // Only the last host is stopped, so a test that opens a second host must stop the first
        // one itself.
        host.stop();
    }

    private GameHost newGame() {
        host = new GameHost().open();
        return host.startGame();
    }

    private String flag(String name) {
        // Flag values are strings. A flag never set reads as null, so checks call equals on the
        // literal, such as "1".equals(flag("I0")), rather than on the result.
        return (String) host.activity.flags.get(name);
    }

    private int pixel(int x, int y) {
        // Masks off the alpha byte so colours compare as 0xRRGGBB: an opaque 0xff37474f pixel
        // becomes 0x37474f.
        return host.screenshot().getPixel(x, y) & 0xffffff;
    }

    /** Walks from the study through the hall to the exit room. */
    private void toExitRoom() {
        // Waits for the new scene and waitingInput together, so the next tap is not sent while the
        // room is still settling.
        host.tap(47, 193).waitFor(() -> host.scene() == 2 && host.activity.waitingInput);
        // The final read() lets the exit room's text finish, so the next tap acts on the room
        // instead of only finishing the text.
        host.tap(290, 200).waitFor(() -> host.scene() == 3 && host.activity.waitingInput).read();
    }

    private void enterCode(String code) {
        ((EditText) host.activity.findViewById(1)).setText(code);
        // Sets the text of the view with id 1, the exit room's code field, then taps the submit
        // spot. The field must exist, or findViewById returns null and the cast call throws.
        host.tap(253, 176);
    }

    @Test
    public void newGameReachesTheFirstRoom() {
        newGame();
        assertEquals(View.GONE, host.activity.menuView.getVisibility());
        // R10 holds the current room number as a string. The other tests read it the same way.
        assertEquals("1", flag("R10"));
        assertEquals(0x37474f, pixel(10, 150));
    }

    @Test
    public void areasAndNavigationButtonsMoveToTheRoomsTheScriptNames() {
        newGame();
        host.tap(47, 193).waitFor(() -> host.scene() == 2 && host.activity.waitingInput);
        // Room 2's background differs from room 1's 0x37474f, so the move shows on screen and not
        // only in the flags.
        assertEquals(0x4e342e, pixel(10, 150));
        host.tap(290, 200).waitFor(() -> host.scene() == 3 && host.activity.waitingInput);
        host.tap(30, 200).waitFor(() -> host.scene() == 2 && host.activity.waitingInput);
        host.tap(290, 200).waitFor(() -> host.scene() == 3 && host.activity.waitingInput);
        // The first tap on back only closes the code field's keyboard.
        host.tap(160, 300).tap(160, 300).waitFor(() -> host.scene() == 1 && host.activity.waitingInput);
        assertEquals(0x37474f, pixel(10, 150));
    }

    @Test
    public void anItemIsPickedUpSelectedAndUsed() {
        newGame();
        // Picking up the item in room 1 sets I0 to "1". read() lets the pickup text finish.
        host.tap(113, 253).waitFor(() -> "1".equals(flag("I0"))).read();
        assertEquals(0xffd600, pixel(15, 24));
        // Tapping the first inventory slot selects it, which stores "1" in R3.
        host.tap(15, 15).waitFor(() -> "1".equals(flag("R3")));
        host.activity.flags.put("R3", "16"); // the last slot of the second row
        // itemWidth * 15 / 2 is the middle of the eighth column, so with slot 16 ending the second
        // row there are eight slots per row. The red selection colour is sampled two item heights
        // down.
        assertEquals(0xff0000, pixel(host.activity.itemWidth * 15 / 2, host.activity.itemHeight * 2));
        // Puts the real selection back, so the use below acts on slot 1.
        host.activity.flags.put("R3", "1");
        toExitRoom();
        // Using the selected item in the exit room sets F3. Afterwards I0 moves from "1" to "10"
        // and R3 clears to "0".
        host.tap(67, 240).waitFor(() -> "1".equals(flag("F3")));
        assertEquals("10", flag("I0"));
        assertEquals("0", flag("R3"));
        assertTrue(host.activity.textInput.getText().endsWith("A note reads 1234."));
    }

    @Test
    public void theItemPopupOpensAndCloses() {
        newGame();
        host.tap(47, 193).waitFor(() -> host.scene() == 2 && host.activity.waitingInput).read();
        // popupOpen flips once the item's popup is shown, and its colour replaces the room's at
        // the sampled pixel.
        host.tap(107, 147).waitFor(() -> host.activity.popupOpen);
        assertEquals(0x00695c, pixel(10, 150));
        host.tap(160, 200).waitFor(() -> !host.activity.popupOpen);
        // Closing the popup leaves R4 at "-1" and restores room 2's colour.
        assertEquals("-1", flag("R4"));
        assertEquals(0x4e342e, pixel(10, 150));
    }

    @Test
    public void aWrongCodeKeepsTheDoorShutAndTheRightOneOpensIt() {
        newGame();
        toExitRoom();
        enterCode("1111");
        // A wrong code replaces the whole text with "Wrong code." and leaves the scene at 3.
        host.waitFor(() -> "Wrong code.".equals(host.activity.textInput.getText())).read();
        assertEquals(3, host.scene());
        enterCode("1234");
        // Scene 70 is where the right code leads. Once there, the field with id 1 is gone from the
        // view tree.
        host.waitFor(() -> host.scene() == 70);
        assertNull(host.activity.findViewById(1));
    }

    @Test
    public void saveAndExitThenContinueRestoresTheFlags() {
        newGame();
        host.tap(113, 253).waitFor(() -> "1".equals(flag("I0"))).read();
        host.tap(47, 193).waitFor(() -> host.scene() == 2 && host.activity.waitingInput).read();
        // pass(200) gives the save-and-exit tap time to act before this host is stopped.
        host.tap(280, 404).pass(200);
        host.stop();
        host = new GameHost().open();
        // The third child of the menu's second child covers Continue. INVISIBLE means Continue is
        // usable because a save exists.
        View disabled = ((ViewGroup) host.activity.menuView.getChildAt(1)).getChildAt(2);
        assertEquals(View.INVISIBLE, disabled.getVisibility());
        // Continue returns to room 2, where the game was saved, with the picked-up item still
        // shown in its slot.
        host.tap(160, 347).waitFor(() -> host.scene() == 2 && host.activity.waitingInput);
        assertEquals("1", flag("I0"));
        assertEquals(0xffd600, pixel(15, 24));
    }

    @Test
    public void pausingSavesInARoomButNotOnTheTitle() {
        host = new GameHost().open();
        host.controller.pause().resume();
        // Both hosts share the application's preferences named after the package, so this one
        // object is read after each pause.
        SharedPreferences saved = host.activity.getSharedPreferences(MurderousIntent.packageName, 0);
        // At the title no room is open, so pausing writes no R24.
        assertFalse(saved.contains("R24"));
        host.stop();
        newGame();
        host.controller.pause().resume();
        // In a room, pausing writes the flags out: R24 and R10 both read "1".
        assertEquals("1", saved.getString("R24", null));
        assertEquals("1", saved.getString("R10", null));
    }

    @Test
    public void theRightCodeEndsTheGameAndATapReturnsToTheTitle() {
        newGame();
        toExitRoom();
        enterCode("1234");
        host.waitFor(() -> host.scene() == 70 && host.activity.waitingInput);
        assertEquals(0x1b5e20, pixel(10, 150));
        // isReady false means no loaded interstitial is left waiting at the ending: none was
        // loaded, or it was already shown.
        assertFalse(host.activity.interstitialAd.isReady());
        // read() comes first so the tap leaves the ending rather than only finishing its text. The
        // menu then returns and the scene resets to 0.
        host.read().tap(160, 200).waitFor(() -> host.activity.menuView.getVisibility() == View.VISIBLE);
        assertEquals(0, host.scene());
    }
}
