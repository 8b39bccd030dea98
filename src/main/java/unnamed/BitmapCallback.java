package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    /**
     * Called on the handler thread with the decoded or filtered bitmap, or null when decoding
     * failed.
     */

    void onBitmapReady(Bitmap bitmap) ;
}
