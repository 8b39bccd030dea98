/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package com.google.android.gms.ads;

/** The video of an ad; there is none here. */
public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /**
     * Always false here; the SDK reports the ad's video.
     */
    public boolean hasVideoContent() {
        return false;
    }

    /** Video events. */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {

        }
    }
}
