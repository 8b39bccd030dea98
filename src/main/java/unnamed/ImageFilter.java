package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * One look: a colour matrix applied to every pixel.
 */
public class ImageFilter {
    private final GpuFilterType type;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageFilter(GpuFilterType type, ColorMatrix matrix) {
        this.type = type;
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public GpuFilterType getType() {
        return type;
    }

    /** A new bitmap of the source's size; the source is left as it is. */
    public Bitmap apply(Bitmap source) {
        // Always ARGB_8888 whatever the source's config, so 1000 by 1000 px takes 4 MB.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn at 0,0 at the same size, so only the colours change.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
