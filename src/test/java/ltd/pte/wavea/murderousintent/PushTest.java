/*
 * Drives the push code through GCMIntentService under Robolectric. Registration and unregistration
 * start from the app's savePushRegistration. The started service intent is then run by hand.
 * Results are checked on PushTokenServer's id set and on the app's PUSH_REGISTRATION preferences.
 * The server starts once for the class, and because the work finishes on other threads, checks
 * poll through waitFor instead of asserting at once. Other tests cover a localized notification,
 * registration when a GameHost starts, and the banner leaving the layout while the soft keyboard
 * is up.
 */
package ltd.pte.wavea.murderousintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import example.push.PushTokenServer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The push jobs, run from GCMIntentService against the stand-ins, and the banner. Conscrypt is off:
 * the push-token server runs in this JVM on the JDK's TLS, which cannot start while Conscrypt is
 * the first security provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest {

    /**
     * Robolectric's application for the current test. Its preferences and started-service queue
     * are the ones the app writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, so every test shares the same id set. Checks therefore
        // look for one id instead of counting.
        PushTokenServer.start();
        // The app checks the server's certificate: this JVM trusts the stand-in's, as a device the real one's.
        System.setProperty("javax.net.ssl.trustStore", PushTokenServer.keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "push.example");
    }

    @Test
    public void registrationReachesServerAndStoresConsent() {
        String id = register();
        // PUSH_REGID must equal the id the server holds, so the id the app stored is the one it
        // sent.
        assertEquals(id, app.getSharedPreferences("PUSH_REGISTRATION", 0).getString("PUSH_REGID", null));
    }

    @Test
    public void unregistrationRemovesIdAndClearsConsent() {
        String id = register();
        // Withdrawing consent queues the unregister service intent, which runService then runs.
        MurderousIntent.savePushRegistration(app, false);
        runService(shadowOf(app).getNextStartedService());
        // Waits for both at once: the server drops the id and consent turns false.
        waitFor(() -> !PushTokenServer.ids.contains(id) && !MurderousIntent.isPushConsented(app));
        // After unregistering, PUSH_REGID holds the literal UNREGID rather than being removed.
        assertEquals("UNREGID", app.getSharedPreferences("PUSH_REGISTRATION", 0).getString("PUSH_REGID", null));
    }

    @Test
    @Config(qualifiers = "ja")
    public void newMessagePostsOneNotificationInDeviceLanguage() {
        // Gives every media source a 1000 ms duration, so a notification sound can be prepared
        // without a real file.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The message carries one JSON body per language key. With the ja qualifier, the title and
        // text must come from the ja body.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(app, "ltd.pte.wavea.murderousintent.GCMIntentService")
                .putExtra("id", "m1").putExtra("url", "https://push.example/news")
                .putExtra("en", "{\"ticker\":\"News\",\"title\":\"Hello\",\"text\":\"A new case\"}")
                .putExtra("ja", "{\"ticker\":\"お知らせ\",\"title\":\"こんにちは\",\"text\":\"新しい事件\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runService(message);
        assertEquals(1, shadowOf(manager).size());
        // The single notification is posted under id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("こんにちは", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新しい事件", notification.extras.getString(Notification.EXTRA_TEXT));
        manager.cancelAll();
        // The same message id m1 run again after cancelAll posts nothing, so a repeated id is
        // dropped.
        runService(message);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void startRegistersWithGcm() {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        // With com.google.android.gsf installed, just creating a GameHost and stopping it, without
        // open(), starts the registration service.
        new GameHost().stop();
        Intent registration = shadowOf(app).getNextStartedService();
        // The started intent carries the id GCMRegistrar stored, and consent is recorded as true.
        assertEquals(GCMRegistrar.getRegistrationId(app), registration.getStringExtra("registration_id"));
        assertTrue(app.getSharedPreferences("PUSH_REGISTRATION", 0).getBoolean("PUSH_CONSENT", false));
    }

    @Test
    public void bannerLeavesWhileKeyboardShowsAndReturnsAfterEnter() {
        GameHost host = new GameHost().open();
        MurderousIntent activity = host.activity;
        View banner = activity.adView;
        // The banner starts as a direct child of rootLayout.
        assertSame(activity.rootLayout, banner.getParent());
        // Start, close how-to-play, then right twice to room 3, whose DIN makes a number field.
        host.tap(160, 303).waitFor(() -> "1".equals(activity.flags.get("R10")));
        // pass(2000) before each move lets the room's text run so the tap reaches the navigation
        // button.
        host.tap(40, 318).pass(2000).tap(290, 200).waitFor(() -> "2".equals(activity.flags.get("R10")));
        // Polls until the view for the script's input id 1 exists, which happens on entering room
        // 3.
        host.pass(2000).tap(290, 200).waitFor(() -> activity.findViewById(activity.inputManager.getViewId(1)) != null);
        EditText field = activity.findViewById(activity.inputManager.getViewId(1));
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // While the soft keyboard shows, the banner has no parent.
        assertNull(banner.getParent());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // adView is read again after Enter, so the check holds whether the same banner or a new
        // one is attached.
        host.pass(100);
        assertSame(activity.rootLayout, activity.adView.getParent());
        // This class has no @After, so the test stops its own host.
        host.stop();
    }

    /** Registers through the app's own call and GCMIntentService; the id the server now holds, with consent stored. */
    private String register() {
        MurderousIntent.savePushRegistration(app, true);
        // Running the queued intent registers. The id GCMRegistrar then holds is the one the
        // server should receive.
        runService(shadowOf(app).getNextStartedService());
        String id = GCMRegistrar.getRegistrationId(app);
        waitFor(() -> PushTokenServer.ids.contains(id)
                && app.getSharedPreferences("PUSH_REGISTRATION", 0).getBoolean("PUSH_CONSENT", false));
        return id;
    }

    /** Starts GCMIntentService with the intent, as Android would, and waits for it to handle it. */
    private static void runService(Intent intent) {
        // create() and startCommand() hand the intent to the IntentService's own looper.
        // onHandleIntent runs only when that looper is idled.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
        // mServiceLooper is a private field of IntentService, read by reflection to drain its
        // queue.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    /** The register and unregister threads run apart: polls for their result for 30 seconds. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 tries, 100 ms apart. The final assert reports failure if the condition never
        // held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
