/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner ad that stays hidden. */
public class AdView extends View {
    /**
     * Unlike the SDK's banner, this one stays hidden.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setVisibility(GONE);
    }

    public void loadAd() {
    }
}
