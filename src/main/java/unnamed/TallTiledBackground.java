/*
 * Makes the full image a portrait bitmap filled by repeating the asset as a tile.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class TallTiledBackground extends BackgroundItem {
    @Override
    public Bitmap getImageBitmap() {
        // The output is 600 wide on small screens and 800 otherwise. Its height is five quarters
        // of the width: 750 or 1000.
        int size = DeviceUtils.isSmallScreen() ? 600 : 800;
        Bitmap bitmap = ImageDecodeUtils.decodeAsset(getResources(), this.imagePath);
        Bitmap image = Bitmap.createBitmap(size, (size * 5) / 4, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // If decoding fails, no shader is set, and `drawPaint` fills the bitmap with the paint's
        // default color.
        if (bitmap != null && !bitmap.isRecycled()) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        paint.setAntiAlias(true);
        new Canvas(image).drawPaint(paint);
        // The shader is cleared before the source is recycled; the source bitmap is released once
        // its pixels have been drawn.
        paint.setShader(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return image;
    }
}
