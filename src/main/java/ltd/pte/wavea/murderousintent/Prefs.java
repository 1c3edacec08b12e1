package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Prefs extends PreferenceActivity {
    /** Preference name for enabling or disabling music. */
    static final String MUSIC_PREF = "music";

    /** {@code true} to enable music by default. */
    private static final boolean DEFAULT_MUSIC = true;

    /**
     * Tests if music should be played.
     *
     * @param context Android context
     * @return music preference
     */
    public static boolean isMusicEnabled(final Context context) {
        // Uses the default preferences file, which is the one this activity edits, so the value
        // set on the settings screen is what is read here.
        final SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The result is true until the user turns the setting off.
        return prefs.getBoolean(Prefs.MUSIC_PREF, Prefs.DEFAULT_MUSIC);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.settings);
    }
}
