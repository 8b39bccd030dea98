/*
 * Lazily builds one shared list of FilterItem, one per GpuFilterType in declaration order, named
 * from a parallel array. The first Context passed in is kept by every item for as long as the
 * instance lives.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter strip's items, one per filter type in the order of GpuFilterType.
 */
public class FilterManager implements ItemCatalog {
    private static FilterManager instance;
    private final List<FilterItem> items = new ArrayList<FilterItem>();

    private FilterManager(Context context) {
        // Indexed by ordinal, so this array must stay in the enum's order and hold a name for
        // every type.
        String[] names = {"Original", "Gray", "Sepia", "Warm", "Cool", "Bright", "Invert"};
        for (GpuFilterType type : GpuFilterType.values()) {
            FilterItem item = new FilterItem();
            item.setContext(context);
            item.setName(names[type.ordinal()]);
            item.setFilterType(type);
            items.add(item);
        }
    }

    public static FilterManager getInstance(Context context) {
        if (instance == null) {
            instance = new FilterManager(context);
        }
        return instance;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseItem getItem(int index) {
        return items.get(index);
    }

    public int getPosition(GpuFilterType type) {
        // The ordinal equals the list index because the constructor adds the items in values()
        // order.
        return type.ordinal();
    }

    /** Frees the thumbnails the items keep. */
    public void release() {
        for (FilterItem item : items) {
            item.recycleCache();
        }
    }
}
