/*
 * Supplies solid-color bitmaps filled with color, creating a new bitmap on every call: 10 by 10
 * from getBitmap and 20 by 20 from getImageBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class SolidBitmapSource extends BackgroundItem {
    protected int color;

    @Override
    public Bitmap getBitmap() {
        // Call setColor first; the fill reads color at the time of each call.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(this.color);
        return bitmap;
    }

    @Override
    public Bitmap getImageBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(this.color);
        return bitmap;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
