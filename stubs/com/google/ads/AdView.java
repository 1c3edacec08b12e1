// Stand-in for the AdMob SDK's banner: a plain, empty view of the banner's size that shows no
// ad, so the layout code that reads its top works.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public final class AdView extends View {
    private final AdSize size;
    AdRequest request;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        this.size = size;
    }

    /**
     * Keeps the request only; the SDK fetches an ad.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** Destroys the banner. */
    public void destroy() {
        request = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density));
    }
}
