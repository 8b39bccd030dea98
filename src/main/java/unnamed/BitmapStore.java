package unnamed;

import android.graphics.Bitmap;

/**
 * Static slots that hold two bitmaps shared by other screens.
 */
public class BitmapStore {
    public static Bitmap firstBitmap = null;
    public static Bitmap secondBitmap = null;
}
