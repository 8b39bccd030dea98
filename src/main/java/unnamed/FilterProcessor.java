package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Filters on a worker thread and hands the new bitmap to the callback on the main thread. A null
 * or unusable source gives null.
 */
public class FilterProcessor {
    /**
     * One thread, so filters run one at a time in the order they were asked for.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void process(final Bitmap source, final ImageFilter filter, final BitmapCallback callback) {
        // Built on the main looper, so the callback runs there whichever thread calls process.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    if (source != null && !source.isRecycled()) {
                        result = filter.apply(source);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap filtered = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Always called, with null when the source was unusable or the filter
                        // threw.
                        callback.onBitmapReady(filtered);
                    }
                });
            }
        });
    }
}
