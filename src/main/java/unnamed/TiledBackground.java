/*
 * Makes the full image a square bitmap filled by repeating the asset as a tile.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class TiledBackground extends BackgroundItem {
    @Override
    public Bitmap getImageBitmap() {
        // The output is square, 600×600 on small screens and 800×800 otherwise. The asset is
        // decoded without the memory-based sampling of the base class.
        int size = DeviceUtils.isSmallScreen() ? 600 : 800;
        Bitmap bitmap = ImageDecodeUtils.decodeAsset(getResources(), this.imagePath);
        Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // If decoding fails, no shader is set, and the square is filled with the paint's default
        // color.
        if (bitmap != null && !bitmap.isRecycled()) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        paint.setAntiAlias(true);
        new Canvas(image).drawPaint(paint);
        // The shader is cleared before the decoded tile is recycled, so only the new square bitmap
        // remains in use.
        paint.setShader(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return image;
    }
}
