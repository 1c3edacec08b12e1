package ltd.pte.wavea.murderousintent;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game in Robolectric, writes what the screen shows to a PNG once the opening
 * screen has ended, then takes each step of -Dtaps in order: "x,y" taps there, "type:text" types the
 * text into the text field that has focus, as the soft keyboard does. After each step it lets the
 * script's text type out, as a player reads it, and writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // PNGs go to -Dshots, or to target/shots when that is not given.
        File dir = new File(System.getProperty("shots", "target/shots"));
        dir.mkdirs();
        GameHost host = new GameHost().open();
        System.out.println("screen: " + host.writePng(new File(dir, "screen-0.png")).getAbsolutePath());
        String taps = System.getProperty("taps", "").trim();
        int n = 0;
        // An empty -Dtaps runs no steps and writes only screen-0.png. Steps split on whitespace,
        // so typed text cannot hold spaces.
        for (String step : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            if (step.startsWith("type:")) {
                View field = host.activity.getWindow().getDecorView().findFocus();
                if (field == null)
                    throw new AssertionError(step + ": no text field has focus");
                // A cursor position of 1 puts the cursor after the committed text.
                field.onCreateInputConnection(new EditorInfo()).commitText(step.substring(5), 1);
            } else {
                // A step with no comma throws on xy[1], and a number that does not parse throws
                // NumberFormatException.
                String[] xy = step.split(",");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            host.read();
            n++;
            System.out.println(step + ": " + host.writePng(new File(dir, "screen-" + n + ".png")).getAbsolutePath());
        }
        host.stop();
    }
}
