package unnamed;

import android.graphics.Bitmap;

public class FilterItem extends BaseTexture {
    private GpuFilterType filterType = GpuFilterType.NOFILTER;
    private Bitmap cachedBitmap = null;
    private Bitmap sourceBitmap = null;

    @Override
    public Bitmap getBitmap() {
        // Filtered items return the source bitmap as it is, with no flip or rotation.
        if (getSourceType() == BaseItem.Source.FILTERED) {
            paste = true;
            return sourceBitmap;
        }

        return ImageDecodeUtils.flipAndRotate(getSourceBitmap(), isFlipped());
    }

    public GpuFilterType getFilterType() {
        return filterType;
    }

    public void recycleCache() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setFilterType(GpuFilterType filterType) {
        this.filterType = filterType;
    }

    @Override
    public void load(final BitmapConsumer consumer) {
        // Uses the cached result while it is still valid. Otherwise it filters the source again
        // and caches the output when the callback runs.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            try {
                // The source bitmap must be set before load, because a null monitor throws, and
                // the catch discards that error. The consumer is then never called.
                synchronized (sourceBitmap) {
                    FilterUtils.applyFilter(context, sourceBitmap, filterType, new BitmapCallback2() {
                        @Override
                        public void onResult(Bitmap result) {
                            cachedBitmap = result;
                            consumer.accept(cachedBitmap);
                        }
                    });
                }
            } catch (Throwable t) {
            }

            return;
        }

        consumer.accept(cachedBitmap);
    }
}
