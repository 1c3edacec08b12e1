// Stand-in for the AdMob SDK's interstitial: a load makes it ready, showing it uses it up; no ad
// is ever drawn.
package com.google.ads;

import android.app.Activity;

public final class InterstitialAd {
    private boolean ready;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
        // Ready at once; SDK loads asynchronously.
        ready = true;
    }

    /** True once an ad is loaded and not yet shown. */
    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad. */
    public void show() {
        ready = false;
    }
}
