/*
 * Runs the game loop on its own thread while running is set. Each drawing pass locks the surface
 * canvas, redraws buttons and the view, steps a start-up state machine and then interprets script
 * rows until the script waits or asks for drawing. The drawing and script steps happen under a
 * lock on intent.surfaceHolder. Whether a pass draws depends on the value FrameTimer.tick returned
 * on the previous pass.
 */
package ltd.pte.wavea.murderousintent;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Arrays;

final class RenderThread extends Thread {

    final MurderousIntent intent;

    private GameView view;

    /**
     * Publishes the holder in intent.surfaceHolder, which run locks and draws through. running
     * starts false, so setRunning(true) must come before start or run returns at once.
     */
    public RenderThread(MurderousIntent murderousIntent, SurfaceHolder surfaceholder,
                        GameView _view) {
        super();
        running = false;
        intent = murderousIntent;
        intent.surfaceHolder = surfaceholder;
        view = _view;
    }

    /**
     * Volatile because surfaceCreated and surfaceDestroyed set it from another thread while run
     * reads it on each pass.
     */
    private volatile boolean running;

    public final void setRunning(boolean flag) {
        running = flag;
    }

    @Override
    public final void run() {
        boolean flag = true;

        FrameTimer timer = new FrameTimer();
        while (running) {
            Canvas canvas = null;
            intent.redrawNeeded = false;
            // The first pass draws if adsEnabled is set. After that, a pass draws and runs the
            // script only when the last tick returned true and adsEnabled is still set.
            if (flag && intent.adsEnabled)
                try {
                    // lockCanvas can return null; drawing is then skipped, but the state machine
                    // and script still advance.
                    canvas = intent.surfaceHolder.lockCanvas();
                    synchronized (intent.surfaceHolder) {
                        if (canvas != null) {
                            intent.drawButtons();
                            view.onDraw(canvas);
                            MurderousIntent.doNothing();
                        }
                        // Start-up: state 1 loads the script, sorts a copy of sceneRows into
                        // rowBounds and resets scriptRow to -1. State 2 jumps to the first scene
                        // row and, having no break, falls into state 3, which scans that label in
                        // the same pass.
                        switch (intent.renderState) {
                            default:
                                break;

                            case 1:
                                MurderousIntent.debugLog();
                                intent.loadScript();
                                intent.rowBounds = intent.sceneRows.clone();
                                Arrays.sort(intent.rowBounds);
                                intent.scriptRow = -1;
                                intent.renderState = 2;
                                break;

                            case 2:
                                MurderousIntent.debugLog();
                                intent.jumpPending = true;
                                intent.scriptRow = intent.sceneRows[0];
                                String s = "SCENE = " + intent.sceneRows[0];
                                MurderousIntent.debugLog();
                                intent.renderState = 3;

                            case 3:
                                if (intent.jumpPending) {
                                    MurderousIntent.debugLog();
                                    intent.jumpPending = false;
                                    intent.scanLabel(intent.scriptRow);
                                }
                                break;
                        }

                        // Script rows run only when no input is awaited and no return is pending.
                        // Each loop step checks the stop flags first, then advances scriptRow and
                        // runs the row whose offset and length rowIndex gives.
                        if (intent.waitingInput == false) {
                            if(intent.returnPending == false) {

                                intent.analysisActive = true;
                                String s = (new StringBuilder("keyWait: ")).append(intent.waitingInput).append(" drawImageFlag: ").append(intent.loopJumping).append(" exitloop: ").append(intent.redrawNeeded).toString();
                                MurderousIntent.debugLog();

                                // run script rows until input is awaited, an image must be drawn or the loop is left
                                do {
                                    if (intent.waitingInput || intent.loopJumping || intent.redrawNeeded)
                                        break;

                                    intent.scriptRow++;
                                    String s1 = "b4 analysis: scriptAnalysisRow=" + intent.scriptRow + ". byte index, byte length: " + intent.rowIndex[intent.scriptRow][0] + ", " + intent.rowIndex[intent.scriptRow][1];
                                    MurderousIntent.debugLog();
                                    intent.runAnalysis(intent.readScriptString(intent.rowIndex[intent.scriptRow][0], intent.rowIndex[intent.scriptRow][1]));
                                } while (true);

                                // A loop jump that ended the run is cleared and increments
                                // displayMode.
                                if (intent.loopJumping) {
                                    intent.loopJumping = false;
                                    MurderousIntent.debugLog();
                                    intent.displayMode++;
                                }
                            }
                        }
                    }
                } finally {
                    // The canvas is posted even when drawing throws, so the surface is not left
                    // locked.
                    if (canvas != null)
                        intent.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            // tick runs on every pass, drawn or not, and its result decides whether the next pass
            // draws.
            flag = timer.tick();

        }
    }
}
