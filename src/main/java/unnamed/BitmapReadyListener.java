/*
 * Extends BitmapCallback with one extra method that receives a saved Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapReadyListener extends BitmapCallback {
     void onBitmapSaved(final Bitmap bitmap);
}
