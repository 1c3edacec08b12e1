/*
 * Robolectric tests that drive MurderousIntent's script engine directly. setUp builds a new
 * activity for each test, loads the script, sorts the scene start rows into rowBounds and keeps a
 * separate CRLF split of the raw script, so tests can find rows by their text. Each test feeds
 * command rows to runAnalysis through run(), or taps through onHotspotTouch, then checks string
 * flags in mi.flags, scriptRow, the input manager or the message lists.
 */
package ltd.pte.wavea.murderousintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The script engine's rules, through MurderousIntent as the program joins it. Without a surface
 * the render thread does not start, so each test loads the script and runs rows itself.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    private MurderousIntent mi;
    /** The shipped script's rows, split here apart from the engine. */
    private List<String> lines;

    @Before
    public void setUp() {
        // Gives every media source a length of 1000 ms, so the shadow player can prepare the music
        // resources the activity opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        mi = Robolectric.buildActivity(MurderousIntent.class).setup().get();
        // what RenderThread's state 1 does
        mi.loadScript();
        // The array is cloned before sorting, so sceneRows keeps its indexing by scene number.
        mi.rowBounds = mi.sceneRows.clone();
        Arrays.sort(mi.rowBounds);
        lines = Arrays.asList(new String(ResourceLoader.loadRawBytes(mi, "dg_en")).split("\r\n"));
    }

    private String row(int r) {
        // rowIndex[r] holds the two values that readScriptString needs to read row r back out of
        // the loaded script.
        return mi.readScriptString(mi.rowIndex[r][0], mi.rowIndex[r][1]);
    }

    private String flag(String name) {
        return (String) mi.flags.get(name);
    }

    private void run(String... rows) {
        for (String r : rows)
            mi.runAnalysis(r);
    }

    /** A release at x, y in layout pixels (below the status bar). */
    private boolean tap(float x, float y) {
        // Adds the status bar height, so callers give y in layout pixels while the event carries
        // screen y.
        return mi.onHotspotTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + mi.statusBarHeight, 0));
    }

    @Test
    public void loadScriptSplitsCrlfRowsAndTablesScenesAndLabels() {
        int end = lines.indexOf("E");
        for (int r = 0; r < end; r++)
            assertEquals("row " + r, lines.get(r), row(r));
        assertEquals(0, mi.rowIndex[end][1]);
        // Scene n starts at the row that reads N followed by n in three digits; scene 50, for
        // example, starts at "N050".
        for (int scene : new int[] {0, 50, 1, 2, 3, 70})
            assertEquals(lines.indexOf(String.format("N%03d", scene)), mi.sceneRows[scene]);
        assertEquals(lines.indexOf("g148"), mi.jumpRows[148]);
    }

    @Test
    public void argumentsSplitAndJoinAsRunAnalysisUsesThem() {
        // whitespace before digits goes; '/' cuts a row of fewer than 7 fields
        run("SR5 = 1 2/note");
        assertEquals("12", flag("R5"));
        // the answer is every argument after the field number, words keep their spaces
        run("PWD,1,open sesame,now");
        assertEquals("open sesame,now", mi.inputManager.getAnswers().get("1"));
        // text after ",T" survives the split of a chain
        run("ifR1=-1,SI0=1,TCode 1234, then 5/6");
        assertEquals("1", flag("I0"));
        assertEquals("Code 1234, then 5/6", mi.textInput.getText());
        // a message keeps its commas and '/' (7 fields or more) and nothing of it runs as a command
        run("DM1,10,10,220,16,0,Ready,Steady/Go");
        assertEquals("Ready,Steady/Go", ((MessageItem) mi.messages.get(0)).getText());
    }

    @Test
    public void flagOperationsWrapFFlagsWithinOneDigit() {
        // F flags wrap to the far end rather than taking a modulo: 8+3=11 reads 0, not 1.
        run("SF1=8", "SF1=+3");
        assertEquals("0", flag("F1"));
        // From 0, subtracting 5 gives -5, which wraps to 9.
        run("SF1=-5");
        assertEquals("9", flag("F1"));
        // 9*2=18 is above 9, so it reads 0, while 3*3=9 stays 9.
        run("SF1=*2");
        assertEquals("0", flag("F1"));
        run("SF1=3", "SF1=*3");
        assertEquals("9", flag("F1"));
        // R flags do not wrap: 8+3=11, then 11-20=-9, then -9*2=-18.
        run("SR7=8", "SR7=+3", "SR7=-20", "SR7=*2");
        assertEquals("-18", flag("R7"));
    }

    @Test
    public void ifChainsStopAtTheFirstFalseCondition() {
        String locked = "ifR1=1,F3=0,ifnR3=1,TThe drawer is locked."; // from N003
        // R1 is still unset, so the first condition fails and SR2=1 never runs.
        run("ifR1=1,SR2=1");
        assertNull(flag("R2"));
        assertEquals("-1", flag("R1")); // R1 reads -1 when unset
        run("SR1=1", locked);
        assertEquals("The drawer is locked.", mi.textInput.getText());
        mi.textInput.clear();
        // With R3=1 the negated condition ifnR3=1 fails, so no text is set.
        run("SR3=1", locked);
        assertNull(mi.textInput.getText());
        // F3=1 fails the F3=0 condition, which also leaves the text empty.
        run("SR3=0", "SF3=1", locked);
        assertNull(mi.textInput.getText());
        // R1 is -1, not 2, so the ifn condition passes; R3=0 and F3=1 still hold from the rows
        // above, so the chain reaches SR2=2.
        run("ifnR1=2,R3=0,F3=1,SR2=2");
        assertEquals("2", flag("R2"));
    }

    @Test
    public void rowsMapToTheirSceneAndLabelGroup() {
        assertEquals(0, mi.findSceneForRow(lines.indexOf("M3")));
        assertEquals(50, mi.findSceneForRow(lines.indexOf("JN001")));
        assertEquals(1, mi.findSceneForRow(lines.indexOf("WL,2N002")));
        assertEquals(3, mi.findSceneForRow(lines.indexOf("WL,1N002,3N001")));
        assertEquals(70, mi.findSceneForRow(lines.indexOf("IS")));
        assertEquals(0, mi.findSceneForRow(lines.indexOf("g148") + 1));
        assertEquals(0, mi.findJumpGroup(lines.indexOf("IS")));
        assertEquals(148, mi.findJumpGroup(lines.indexOf("@")));
        // labels 3 and 5 at rows 40 and 90: a block runs up to the next label, the last is open
        Arrays.fill(mi.jumpRows, 0);
        mi.jumpRows[3] = 40;
        mi.jumpRows[5] = 90;
        // findJumpGroup reads sortedJumpRows, so that copy must be rebuilt after jumpRows is
        // changed.
        mi.sortedJumpRows = mi.jumpRows.clone();
        Arrays.sort(mi.sortedJumpRows);
        assertEquals(0, mi.findJumpGroup(39));
        assertEquals(3, mi.findJumpGroup(89));
        assertEquals(5, mi.findJumpGroup(90));
        assertEquals(5, mi.findJumpGroup(500));
    }

    @Test
    public void buttonsAreHitBeforeAreas() {
        // Area 1 covers the whole play area and would lead to N002; the tap on button 101 must
        // follow the W row's 1N001 instead, landing on scene 1.
        run("A1,0,0,240,180,N002", "W,1N001");
        mi.drawButtons();
        String[] left = (String[]) mi.buttonRegions.get("101");
        // Index 0 of the region is used as x and index 2 as y, so the tap lands one pixel inside
        // the button's corner.
        tap(Integer.parseInt(left[0]) + 1, Integer.parseInt(left[2]) + 1);
        assertEquals(mi.sceneRows[1], mi.scriptRow);
    }

    @Test
    public void inTheMenuOnlyPopupHotspotsRespond() {
        mi.scriptRow = lines.indexOf("g148") + 1;
        run("SR4=0", "A5,0,0,240,180,N002", "A18,0,0,30,30");
        mi.scriptRow = lines.indexOf("M3");
        run("W");
        // The popup frame's top, 120 in script units, is scaled to screen pixels by ratioH; both
        // taps are measured from it.
        int top = Math.round(120F * mi.ratioH);
        // This point lies inside area 5 but outside area 18, and the script must stay at M3.
        tap(200, top + 100);
        assertEquals(lines.indexOf("M3"), mi.scriptRow);
        tap(5, top + 5);
        // The tapped area's number, 18, goes into R1 and the script moves to the row of label 148.
        assertEquals("18", flag("R1"));
        assertEquals(mi.jumpRows[148], mi.scriptRow);
    }

    @Test
    public void tappingAnItemSelectsItOnlyWhileHeld1To9() {
        run("PI0,0,8,0,0,30,30,24,24,0,0,0", "W"); // the item bar of N050
        // With I0 at 0 no item is held, so tapping the item leaves R3 unset.
        run("SI0=0");
        tap(5, 5);
        assertNull(flag("R3"));
        run("SI0=1");
        tap(5, 5);
        assertEquals("1", flag("R3"));
        // I0=10 lies outside 1 to 9; R3 drops to 0 at once, and a later tap does not select the
        // item.
        run("SI0=10");
        assertEquals("0", flag("R3"));
        tap(5, 5);
        assertEquals("0", flag("R3"));
    }

    @Test
    public void aQuickSecondTapReachesTheHotspotsToo() {
        run("PI0,0,8,0,0,30,30,24,24,0,0,0", "SI0=1", "W");
        long t = SystemClock.uptimeMillis();
        float y = 5 + mi.statusBarHeight;
        // The second DOWN/UP pair comes 150 ms after the first, within the detector's double-tap
        // window, so it arrives through onDoubleTapEvent rather than onSingleTapUp.
        for (int i = 0; i < 2; i++) {
            // R3 is reset on each pass, so the assertion shows that this tap selected the item
            // again.
            mi.flags.put("R3", "0");
            mi.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
            mi.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
            assertEquals("tap " + i, "1", flag("R3"));
            t += 150;
        }
    }

    @Test
    public void passwordOpensOnlyWithTheRightCode() {
        run("SR1=2", "SR19=1", "DIN1,0,100,60,4,255,255,255,1", "PWD,1,1234"); // as N003
        shadowOf(Looper.getMainLooper()).idle(); // DI posts the field
        EditText field = (EditText) mi.findViewById(mi.inputManager.getViewId(1));
        String check = "ifR1=2,PWN,SR30=1";
        // PWN passes while the field's text differs from the answer, so with a wrong code the
        // chain goes on to set R30 and the answer is kept.
        field.setText("1243");
        run(check);
        assertEquals("1", flag("R30"));
        assertTrue(mi.inputManager.getAnswers().containsKey("1"));
        run("SR30=0");
        // With the right code PWN fails and the chain stops; the answer is dropped and the field
        // is gone once the posted work has run.
        field.setText("1234");
        run(check);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", flag("R30"));
        assertTrue(mi.inputManager.getAnswers().isEmpty());
        assertNull(mi.findViewById(mi.inputManager.getViewId(1)));
        // a field given its size, and a command after it on the row
        run("DIN2,0,100,90,4,255,255,255,1,80,24,SR5=1");
        assertEquals("1", flag("R5"));
    }

    @Test
    public void aFlagMessageDrawnAgainReplacesOnlyItsOwn() {
        // DR and DF messages go into separate lists; the second DF with id 503 replaces the first
        // and shows F3's new value, 2, while the DR message stays.
        run("DR503,10,40,20,16,0", "SF3=1", "DF503,10,10,20,16,0", "SF3=2", "DF503,10,10,20,16,0");
        assertEquals(1, mi.flagMessagesWide.size());
        assertEquals("2", ((MessageItem) mi.flagMessagesWide.get(0)).getText());
        assertEquals(1, mi.registMessagesWide.size());
    }

    @Test
    public void saveLeavesOutR38R22R39AndContinueRestoresTheRest() {
        run("SR38=5", "SR22=1", "SR39=1", "SR10=3", "SF1=4", "SR4=0");
        // Jumping to label S writes the flags to shared preferences stored under the package name.
        mi.jumpToLabel("S", 0, true);
        SharedPreferences saved = mi.getSharedPreferences(MurderousIntent.packageName, 0);
        assertEquals("3", saved.getString("R10", null));
        assertEquals("1", saved.getString("R24", null));
        for (String left : new String[] {"R38", "R22", "R39"})
            assertFalse(left, saved.contains(left));
        // continue from the title: R38=5, then N050
        mi.flags.clear();
        mi.scriptRow = lines.indexOf("W");
        mi.setFlag("R38", "5", 0);
        mi.jumpToLabelTarget("N050");
        assertEquals("3", flag("R10"));
        assertEquals("4", flag("F1"));
        assertEquals("5", flag("R38"));
        // R4 comes back unset and reads -1, although it was set to 0 before the save.
        assertEquals("-1", flag("R4"));
        assertNull(flag("R22"));
        assertEquals(mi.sceneRows[50], mi.scriptRow);
    }

    @Test
    public void aMessageTakesTheColourOfTheLastMcWhenMade() {
        // Each message copies messageColor when it is made, so the second MC leaves the first
        // message's colour unchanged.
        run("MCR255,G96,B96", "DM1,10,10,220,16,0,First", "MCR1,G2,B3", "DM2,10,30,220,16,0,Second");
        MessageItem first = (MessageItem) mi.messages.get(0);
        MessageItem second = (MessageItem) mi.messages.get(1);
        assertEquals(Arrays.asList(255, 96, 96), Arrays.asList(first.getRed(), first.getGreen(), first.getBlue()));
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(second.getRed(), second.getGreen(), second.getBlue()));
    }
}
