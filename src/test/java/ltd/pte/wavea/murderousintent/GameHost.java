package ltd.pte.wavea.murderousintent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The part of a device that Robolectric leaves out: it starts MurderousIntent, gives GameView a
 * surface that draws on a bitmap, lets time pass, taps the screen and takes screenshots.
 */
final class GameHost implements SurfaceHolder {

    final ActivityController<MurderousIntent> controller;
    final MurderousIntent activity;
    private final Bitmap surface;
    /**
     * Counts lockCanvas calls; volatile because the game's drawing thread raises it while the test
     * thread reads it.
     */
    private volatile long frames;

    GameHost() {
        // The device's media service knows every sound the app ships.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The device's music stream is turned up, as a player's device is.
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Each start is a new process, in which the status bar is measured anew.
        MurderousIntent.statusBarMeasured = false;
        controller = Robolectric.buildActivity(MurderousIntent.class).setup().windowFocusChanged(true);
        activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, so setup() must have measured the decor
        // view first; a zero width or height makes createBitmap throw.
        surface = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Set before surfaceCreated, so the game view finds this host as its holder from its first
        // frame on.
        activity.surfaceHolder = this;
        activity.gameView.surfaceCreated(this);
    }

    /** Lets the opening screen end and the title scene draw. */
    GameHost open() {
        return waitFor(() -> activity.adsEnabled && activity.menuView.getVisibility() == View.VISIBLE);
    }

    /** Starts a new game from the title menu and closes the how-to-play that the first room opens. */
    GameHost startGame() {
        tap(160, 303).waitFor(() -> activity.overlayShown);
        return tap(40, 318).waitFor(() -> scene() == 1 && activity.waitingInput).read();
    }

    /** The scene that the script is in. */
    int scene() {
        return activity.findSceneForRow(activity.scriptRow);
    }

    /** Lets the script text type out in full, as a player reads it before tapping on. */
    GameHost read() {
        return waitFor(() -> activity.textInput.getText() == null
                || activity.inputLength >= activity.textInput.getText().length());
    }

    /** Lets time pass on the UI thread and the render thread for the given milliseconds. */
    GameHost pass(long millis) {
        // Time passes in 20 ms steps and rounds up: 50 ms runs 3 steps (60 ms), and 0 runs none.
        for (long t = 0; t < millis; t += 20)
            step();
        return this;
    }

    /** Lets time pass until the condition holds, for at most 20 seconds. */
    GameHost waitFor(java.util.function.BooleanSupplier condition) {
        // At most 1000 steps of 20 ms, which is 20 seconds of looper time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
            step();
        if (!condition.getAsBoolean())
            throw new AssertionError("the game did not get there in time: scene " + scene() + ", row "
                    + activity.scriptRow + ", waiting " + activity.waitingInput + ", flags " + activity.flags);
        // Another 200 ms (10 steps) so that what the condition's change sets off also runs.
        return pass(200);
    }

    /**
     * The real sleep lets the drawing thread run; idleFor moves the main looper's clock on by the
     * same 20 ms, so both see time pass alike.
     */
    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps the screen at x, y in screen pixels, as a finger would. */
    GameHost tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The finger lifts 50 ms later at the same point, so the game sees a short tap, not a
        // drag.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(up);
        // 300 ms so the tap's effects have run before the next step reads the state.
        return pass(300);
    }

    /**
     * What the screen shows: the surface with the window's views drawn over it. The views are drawn
     * apart first, since GameView leaves its area clear there, as the hole for its surface.
     */
    Bitmap screenshot() {
        // The count rises at each lock, so two more locks mean that at least one frame begun after
        // this call has been drawn in full.
        long frame = frames;
        while (frames < frame + 2)
            step();
        Bitmap shot;
        synchronized (this) {
            shot = surface.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap views = Bitmap.createBitmap(shot.getWidth(), shot.getHeight(), Bitmap.Config.ARGB_8888);
        int[] at = new int[2];
        activity.rootLayout.getLocationInWindow(at);
        Canvas canvas = new Canvas(views);
        // The views are drawn at their place in the window, so they line up with the surface,
        // which covers the window from 0,0.
        canvas.translate(at[0], at[1]);
        activity.rootLayout.draw(canvas);
        // The null paint draws over the surface; the clear hole the game view leaves lets the
        // surface show through.
        new Canvas(shot).drawBitmap(views, 0, 0, null);
        return shot;
    }

    File writePng(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    void stop() {
        // Tells the game view its surface is gone; every test ends with this, in @After or by
        // itself.
        activity.gameView.surfaceDestroyed(this);
    }

    @Override
    public synchronized Canvas lockCanvas() {
        frames++;
        // Every frame draws on the one bitmap, so what a frame leaves stays until the next frame
        // draws over it.
        return new Canvas(surface);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, surface.getWidth(), surface.getHeight());
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
