/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: only the
 * members this app calls, and no ad is ever loaded or shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view, so that a screen can add it to its ad container.
 */
public class AdView extends View implements Ad {

    /**
     * placementId and adSize are ignored here.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
