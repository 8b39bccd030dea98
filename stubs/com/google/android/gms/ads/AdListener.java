/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package com.google.android.gms.ads;

/** Ad events; as no ad loads, none is called. */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
