// Stand-in for the GCM client library and the device's push service: registering makes a new
// registration id, keeps it, and hands it to the app's GCMIntentService as the device would;
// unregistering forgets it and tells the service the same way.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_ID = "regId";

    private GCMRegistrar() {
    }

    public static void register(Context context, String senderId) {
        // The library gets the id from the push service; here it is a random UUID.
        String id = UUID.randomUUID().toString();
        prefs(context).edit().putString(KEY_ID, id).commit();
        context.startService(serviceIntent(context, ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
    }

    /** Unregisters. */
    public static void unregister(Context context) {
        String id = getRegistrationId(context);
        prefs(context).edit().remove(KEY_ID).commit();
        context.startService(serviceIntent(context, ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, id));
    }

    /** Checks that the device can take push messages; this stand-in device always can. */
    public static void checkDevice(Context context) {
    }

    /** The registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    static Intent serviceIntent(Context context, String action) {
        return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
