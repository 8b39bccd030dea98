/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package com.facebook.ads;

/** Banner sizes. */
public class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize();
}
