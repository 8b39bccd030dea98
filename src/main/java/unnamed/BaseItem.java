package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A named item of one of the catalogues, with the context it decodes through and where it comes
 * from.
 */
public class BaseItem {

    /**
     * ASSERT is an asset of the app, CACHE a file on disk, RES a drawable resource.
     */
    public enum Source {
        RES, ASSERT, ONLINE, CACHE, FILTERED
    }

    protected Context context;
    protected String name;
    protected Source source;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        // Needs setContext first.
        return context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasName() {
        // An empty name counts as none.
        return name != null && !name.isEmpty();
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    /**
     * The item's picture; a plain item has none.
     */
    public Bitmap getBitmap() {
        return null;
    }
}
