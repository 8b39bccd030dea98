/*
 * Draws a collage background into a Canvas in one of three ways: a solid colour when no bitmap is
 * set, the bitmap repeated to fill the background size when tiled, or else the bitmap's own pixels
 * at 1:1. The size comes from setWidth and setHeight, and draw does nothing until both are
 * positive. maxWidth and maxHeight start at 640 and rise to any larger size that is set, and every
 * draw recomputes maxHeight from the aspect ratio.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class CanvasBackground {
    private Paint paint;
    private boolean tiled = false;
    public Bitmap bitmap;
    private int width;
    private int height;
    /**
     * Starts at 640 and is raised by setWidth, but nothing here lowers it.
     */
    private int maxWidth = 640;
    private int maxHeight = 640;
    public int color;

    public CanvasBackground(Bitmap bm) {
        this.bitmap = bm;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public int getWidth() {
        return width;
    }

    /**
     * Draw background to the destination context.
     *
     * @param c Canvas to draw to.
     */
    public void draw(Canvas c) {
        // Zero or negative sizes mean the background was never sized, so nothing is drawn, not
        // even the colour.
        if (width <= 0 || height <= 0)
            return;

        // Scales maxWidth by the height-to-width ratio, so this replaces any value setHeight
        // stored. For example, width 320, height 480 and maxWidth 640 give 1.5 × 640 = 960; the
        // int cast drops any fraction.
        maxHeight = (int) (((float) height / width) * maxWidth);
        if (bitmap == null) {
            // drawColor fills the canvas's whole clip, not just width × height.
            c.drawColor(color);
        } else if (tiled) {
            // The repeat happens inside the bounds set below, so the tiles cover exactly width ×
            // height from the top-left.
            BitmapDrawable fill = new BitmapDrawable(bitmap);
            fill.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            fill.setDither(true);
            fill.setBounds(new Rect(0, 0, width, height));
            fill.draw(c);
        } else {
            // Source and destination are the same size, so the bitmap's top-left width × height
            // region is drawn unscaled, and the paint's filtering and dither apply.
            Rect src = new Rect(0, 0, width, height);
            Rect dest = new Rect(0, 0, width, height);
            c.drawBitmap(bitmap, src, dest, paint);
        }
    }

    public void setTiled(boolean tiled) {
        this.tiled = tiled;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Initialise the width.
     *
     * @param w Image width (in pixels).
     */
    public void setWidth(int w) {
        width = w;
        // Only raises maxWidth; a smaller width leaves it where it was.
        if (width > maxWidth)
            maxWidth = width;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setHeight(int h) {
        height = h;
        // Only raises maxHeight, and the next draw overwrites it with the ratio-based value.
        if (height > maxHeight)
            maxHeight = height;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setColor(int color) {
        this.color = color;

    }
}
