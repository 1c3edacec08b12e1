// Stand-in for the Partytrack SDK's start-up report: it runs as a task and sends nothing.
package it.partytrack.sdk.a;

import android.os.AsyncTask;

public final class j extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
