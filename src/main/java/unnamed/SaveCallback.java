/*
 * Results of BitmapSaver.saveAsync, delivered on the saver's handler thread.
 */
package unnamed;

import android.net.Uri;

public interface SaveCallback
{
    void onSaved(String path, Uri uri) ;
    void onError(Exception e) ;
}
