/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package com.google.android.gms.ads;

/** Video options of an ad. */
public class VideoOptions {

    public static class Builder {
        /**
         * The argument is ignored here, unlike the SDK.
         */
        public Builder setStartMuted(boolean startMuted) {

            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
