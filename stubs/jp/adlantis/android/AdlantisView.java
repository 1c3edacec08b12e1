// Stand-in for the Adlantis SDK's banner: a plain view that shows no ad.
package jp.adlantis.android;

import android.app.Activity;
import android.view.View;

public final class AdlantisView extends View {
    String publisherId;

    public AdlantisView(Activity activity) {
        super(activity);
    }

    /** Sets the publisher id. */
    public void setPublisherID(String publisherId) {
        this.publisherId = publisherId;
    }
}
