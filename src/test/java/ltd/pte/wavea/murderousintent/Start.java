package ltd.pte.wavea.murderousintent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game in Robolectric, writes what the screen shows to a PNG once the opening
 * screen has ended, then taps each "x,y" of -Dtaps in order with a PNG after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        File dir = new File(System.getProperty("shots", "target/shots"));
        dir.mkdirs();
        GameHost host = new GameHost().open();
        System.out.println("screen: " + host.writePng(new File(dir, "screen-0.png")).getAbsolutePath());
        String taps = System.getProperty("taps", "").trim();
        int n = 0;
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            String[] xy = tap.split(",");
            host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            n++;
            System.out.println("tap " + tap + ": " + host.writePng(new File(dir, "screen-" + n + ".png")).getAbsolutePath());
        }
        host.stop();
    }
}
