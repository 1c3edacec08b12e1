// Stand-in for the GCM client library's base service: it hands each intent the device sends to
// the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            // Every error goes to onError; the library retries SERVICE_NOT_AVAILABLE with backoff
            // first.
            if (error != null)
                onError(error);
            else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED))
                onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
            else
                onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        }
    }

    /** Registered with the given id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Unregistered. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** A message arrived. */
    protected abstract void onMessage(Intent intent);

    /** An error arrived. */
    protected abstract void onError(String errorId);
}
