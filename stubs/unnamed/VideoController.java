/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package unnamed;

/** The video of an ad; a_4() tells whether there is one, never here. */
public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean a_4() {
        return false;
    }

    /** Video events; a() is the end of the video. */
    public abstract static class VideoLifecycleCallbacks {
        public void a() {
        }
    }
}
