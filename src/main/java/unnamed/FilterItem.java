/*
 * Texture item that holds a source bitmap and a GPU filter type. It produces the filtered bitmap
 * asynchronously through FilterUtils and caches the result until recycleCache is called. getBitmap
 * returns the raw source when the item's source is FILTERED. Otherwise it passes the source and
 * the flipped flag to ImageDecodeUtils.flipHorizontal.
 */
package unnamed;

import android.graphics.Bitmap;

public class FilterItem extends BaseTexture {
    private GpuFilterType filterType = GpuFilterType.NOFILTER;
    private Bitmap cachedBitmap = null;
    private Bitmap sourceBitmap = null;
    private boolean paste;
    private boolean flipped;

    @Override
    public Bitmap getBitmap() {
        if (getSource() == BaseItem.Source.FILTERED) {
            paste = true;
            return sourceBitmap;
        }

        return ImageDecodeUtils.flipHorizontal(getSourceBitmap(), isFlipped());
    }

    public GpuFilterType getFilterType() {
        return filterType;
    }

    /**
     * Frees only the cached filtered result, never the source; an already recycled cache is left
     * as is.
     */
    public void recycleCache() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setFilterType(GpuFilterType filterType) {
        this.filterType = filterType;
    }

    public void loadBitmap(final BitmapCallback consumer) {
        // A null or recycled cache starts a new filter run; otherwise the consumer gets the cached
        // bitmap at once, on the calling thread.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            try {
                // The source bitmap must be set before load, because a null monitor throws; the
                // consumer then gets null.
                synchronized (sourceBitmap) {
                    FilterUtils.applyFilter(context, sourceBitmap, filterType, new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap result) {
                            // The result is stored before the consumer sees it, so later loads
                            // reuse it until recycleCache runs.
                            cachedBitmap = result;
                            consumer.onBitmapReady(cachedBitmap);
                        }
                    });
                }
            } catch (Throwable t) {
                consumer.onBitmapReady(null);
            }

            return;
        }

        consumer.onBitmapReady(cachedBitmap);
    }
}
