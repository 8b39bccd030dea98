package unnamed;

/**
 * The looks the filter strip offers; NOFILTER leaves the photo as it is.
 */
public enum GpuFilterType {
    /**
     * The order matters: FilterManager's names and positions follow these ordinals.
     */
    NOFILTER, GRAY, SEPIA, WARM, COOL, BRIGHT, INVERT
}
