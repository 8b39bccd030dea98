/*
 * Builds a filter for a type through FilterFactory and runs it on a bitmap through
 * FilterProcessor. Once the result arrives, it hands the filter to FilterCache.release and then
 * calls the caller's callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class FilterUtils {

    public static ImageFilter createFilter(Context context, GpuFilterType type) {
        return FilterFactory.create(context, type);
    }

    public static void applyFilter(Context context, Bitmap source, GpuFilterType type, final BitmapCallback callback) {
        ImageFilter filter = createFilter(context, type);
        applyFilterAsync(source, filter, callback);
    }

    public static void applyFilterAsync(Bitmap source, final ImageFilter filter, final BitmapCallback callback) {
        FilterProcessor.process(source, filter, new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap result) {
                // Release comes before the caller's callback, so the filter is handed back even if
                // that callback throws.
                recycleFilter(filter);
                callback.onBitmapReady(result);
            }
        });
    }

    public static void recycleFilter(ImageFilter filter) {
        FilterCache.release(filter);
    }

}
