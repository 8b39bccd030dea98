package unnamed;

import java.util.EnumMap;
import java.util.Map;

/**
 * Filters handed back after use, one per type, for FilterFactory to reuse.
 */
public class FilterCache {
    /**
     * At most one filter per type; releasing a second one of a type replaces the first.
     */
    private static final Map<GpuFilterType, ImageFilter> filters = new EnumMap<GpuFilterType, ImageFilter>(GpuFilterType.class);

    static synchronized ImageFilter take(GpuFilterType type) {
        // Removing it means one filter is handed to one user at a time.
        return filters.remove(type);
    }

    public static synchronized void release(ImageFilter filter) {
        if (filter != null) {
            filters.put(filter.getType(), filter);
        }
    }
}
