package unnamed;

import android.graphics.Bitmap;

/**
 * Static slots that hand bitmaps between screens: the collage an editor saves, and the background
 * the crop screen cut.
 */
public class BitmapStore {
    public static Bitmap collageBitmap = null;
    public static Bitmap croppedBackground = null;
}
