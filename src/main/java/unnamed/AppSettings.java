package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Thumbnail loading of the photo picker, each thumbnail decoded by a BitmapLoader, and the
 * picker's settings: thumbnails are not kept once a page stops, and no list is reported scrolling.
 */
public class AppSettings {
    private static final int THUMBNAIL_SIZE = 200;
    /**
     * Created on first use.
     */
    private static AppSettings instance;
    private boolean keepImages;
    private boolean scrolling;
    /** Loads started before the last clear() are not delivered. */
    private int generation;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public boolean isKeepImages() {
        return keepImages;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Loads a grid thumbnail. Returns whether the list must be refreshed, which only a cache
     * could require; none is kept.
     */
    public boolean loadImage(Context context, Uri uri, BitmapCallback callback) {
        loadImage(context, uri, callback, THUMBNAIL_SIZE);
        // Always false, since nothing is cached.
        return false;
    }

    public void loadImage(Context context, Uri uri, final BitmapCallback callback, int size) {
        // A load keeps the generation it started in. One started at 0 and finished after a clear()
        // raises it to 1 is dropped.
        final int started = generation;
        BitmapLoader loader = new BitmapLoader();
        loader.setSource(context, uri, size);
        loader.setCallback(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (started == generation) {
                    callback.onBitmapReady(bitmap);
                }
            }
        });
        loader.start();
    }

    /** Drops the loads still under way, when the picker closes. */
    public void clear() {
        // Loads already running are not stopped; only their results are discarded.
        generation++;
    }
}
