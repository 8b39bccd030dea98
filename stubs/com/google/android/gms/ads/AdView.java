/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner ad that stays hidden. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Empty here; the SDK's loadAd requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
