// Stand-in for the Nend SDK's banner: a plain view that shows no ad.
package net.nend.android;

import android.content.Context;
import android.view.View;

public final class NendAdView extends View {
    boolean loaded;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
    }

    /** Loads an ad. */
    public void loadAd() {
        // Fetches nothing, unlike Nend.
        loaded = true;
    }
}
