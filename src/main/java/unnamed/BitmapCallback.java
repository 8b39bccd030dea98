package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    /**
     * Called on the handler thread with null when decoding failed.
     */
    void onBitmapReady(Bitmap bitmap) ;
}
