package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A picture placed on the sticker surface. Its StickerItem writes the current transform into
 * matrix just before each draw.
 */
public class BaseImageItem {
    protected Bitmap bitmap;
    public Matrix matrix = new Matrix();
    /**
     * Opacity 0..255, applied at every draw.
     */
    protected int alpha = 255;
    protected Paint paint = new Paint();
    /** Set by the renderer on the selected item. */
    public boolean highlighted;
    /** Tells an item that caches its drawing to build it again. */
    public boolean redraw = true;
    private boolean editable;
    /** The width of the surface the item was made for. */
    protected int viewWidth;

    public BaseImageItem(int viewWidth) {
        this.viewWidth = viewWidth;
        paint.setAntiAlias(true);
        // Smooths the bitmap when the matrix scales or rotates it.
        paint.setFilterBitmap(true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap marks any cached drawing as stale.
        redraw = true;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    /** The height the placing code divides the wanted on-screen height by. */
    public float getHeightRatio() {
        // The bitmap's own height: with a height of 200 and a wanted height of 100, the scale is
        // 0.5.
        return getHeight();
    }

    /** An item without a usable picture draws nothing. */
    public boolean isHidden() {
        // A recycled bitmap is treated as missing, so draw never touches it.
        return bitmap == null || bitmap.isRecycled();
    }

    /** No item hides the selection border. */
    public boolean isBorderHidden() {
        return false;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void draw(Canvas canvas) {
        if (!isHidden()) {
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
