/*
 * Keeps one process-wide list of border colour swatches, built on the first getInstance call and
 * then served by index through the ItemCatalog methods. The add order in the constructor fixes
 * each colour's index.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrapbook's border colours. Index 0 is "no border" and index 1 white, the default.
 */
public class ThumbRepository implements ItemCatalog {
    /**
     * Created lazily; the Context from the first call is the one every item keeps, and contexts
     * passed later are ignored.
     */
    private static ThumbRepository instance;
    private final List<ThumbItem> items = new ArrayList<ThumbItem>();

    private ThumbRepository(Context context) {
        add(context, "None", Color.TRANSPARENT);
        add(context, "White", Color.WHITE);
        add(context, "Black", Color.BLACK);
        add(context, "Grey", Color.parseColor("#373737"));
        add(context, "Blue", Color.parseColor("#4285f4"));
        add(context, "Pink", Color.parseColor("#FF4081"));
        add(context, "Yellow", Color.parseColor("#f8e71c"));
    }

    public static ThumbRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbRepository(context);
        }
        return instance;
    }

    private void add(Context context, String name, int color) {
        // Each colour becomes a ThumbItem carrying the shared context, its display name and its
        // colour value.
        ThumbItem item = new ThumbItem();
        item.setContext(context);
        item.setName(name);
        item.setColor(color);
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseItem getItem(int index) {
        // An index outside 0 to getCount() - 1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return items.get(index);
    }
}
