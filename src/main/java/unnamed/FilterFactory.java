/*
 * Hands out an ImageFilter for each GpuFilterType. It reuses one from FilterCache when one was
 * released, and otherwise builds a new one from the type's colour matrix.
 */
package unnamed;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Builds the filter of a type, or takes one released earlier from FilterCache.
 */
public class FilterFactory {

    public static ImageFilter create(Context context, GpuFilterType type) {
        // take removes the filter from the cache, so one released instance goes to one caller
        // only, until it is released again.
        ImageFilter filter = FilterCache.take(type);
        return filter != null ? filter : new ImageFilter(type, matrixOf(type));
    }

    static ColorMatrix matrixOf(GpuFilterType type) {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case GRAY:
                matrix.setSaturation(0);
                break;
            // Desaturates first, then postConcat applies the tint to the gray result: a gray of
            // 200 becomes red 200, green 180, blue 140.
            case SEPIA:
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1f, 0.9f, 0.7f, 1f);
                matrix.postConcat(tint);
                break;
            case WARM:
                matrix.setScale(1.1f, 1f, 0.8f, 1f);
                break;
            case COOL:
                matrix.setScale(0.85f, 1f, 1.15f, 1f);
                break;
            case BRIGHT:
                matrix.set(new float[]{
                        1, 0, 0, 0, 40,
                        0, 1, 0, 0, 40,
                        0, 0, 1, 0, 40,
                        0, 0, 0, 1, 0});
                break;
            case INVERT:
                // Each colour channel becomes 255 minus itself, so red 200 becomes 55; alpha is
                // kept.
                matrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            // NOFILTER keeps the identity matrix, which leaves the pixels unchanged.
            default:
                break;
        }
        return matrix;
    }
}
