package unnamed;

import android.graphics.Bitmap;

/**
 * Box blur, one horizontal and one vertical pass over the pixels. The result is mutable, so
 * callers can draw on it.
 */
public class BitmapBlurrer {

    /**
     * With reuse set, a mutable source is blurred in place; otherwise a copy is. Null gives null.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean reuse) {
        if (source == null) {
            return null;
        }
        // The copy is always ARGB_8888 and mutable, so an immutable source is copied even when
        // reuse is set.
        Bitmap bitmap = reuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            // Below radius 1 the pixels stay as they are, but the result is still the copy unless
            // it was reused.
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two int arrays of w * h, 8 bytes per pixel on top of the bitmap.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        // Horizontal pass: lines of w pixels, 1 apart, each line w after the last.
        boxPass(pixels, pass, w, h, 1, w, radius);
        // Vertical pass over the horizontal result, written back into pixels: lines of h pixels, w
        // apart.
        boxPass(pass, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each line of count pixels over a window of 2 * radius + 1, clamped at the edges.
     * step is the distance between neighbours of a line, lineStep the distance between lines.
     */
    private static void boxPass(int[] in, int[] out, int count, int lines, int step, int lineStep, int radius) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // First window, edges clamped: with radius 2 it sums p0, p0, p0, p1, p2.
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + clamp(i, count) * step];
                // Unsigned shift for alpha, so a high alpha does not go negative; each sum is at
                // most window * 255.
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < count; i++) {
                // Truncating average per channel; with radius 1 the window is 3, so sums 255, 255,
                // 254 give 254.
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // The window slides by one: the pixel at i + radius + 1 enters and the one at i -
                // radius leaves.
                int add = in[start + clamp(i + radius + 1, count) * step];
                int drop = in[start + clamp(i - radius, count) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int count) {
        // Positions off either end repeat the edge pixel, so a radius longer than the line still
        // works.
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
