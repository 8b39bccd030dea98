package unnamed;

import android.graphics.Bitmap;

/**
 * Single callback that receives a produced bitmap.
 */
public interface BitmapCallback2 {
     void onBitmapReady(Bitmap bitmap);
}
