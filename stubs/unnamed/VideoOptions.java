/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package unnamed;

/** Video options of an ad; a(boolean) starts it muted. */
public class VideoOptions {

    public static class Builder {
        public Builder a(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
