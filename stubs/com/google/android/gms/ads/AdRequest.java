/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package com.google.android.gms.ads;

/** An ad request; it carries nothing. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
