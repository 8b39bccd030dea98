package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Saves a bitmap as a new timestamped file under external storage, through BitmapSaver; the
 * callback runs on the thread that first initialised the saver.
 */
public class ImageSaver {

    /**
     * APPDIR, the only directory callers use, is the app folder that My creations lists.
     */
    public static void save(Context context, Bitmap bitmap, StorageDir dir, Bitmap.CompressFormat format, SaveCallback callback) {
        // The folder is the app folder named in AppUtils, directly under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), AppUtils.folderName);
        folder.mkdirs();
        // Every format other than PNG gets ".jpg".
        String extension = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
        // A millisecond timestamp; two saves in the same millisecond would share a name.
        String path = new File(folder, "collage_" + System.currentTimeMillis() + extension).getPath();
        BitmapSaver.init(context);
        BitmapSaver.getInstance().setSource(context, bitmap, path, format);
        BitmapSaver.getInstance().setCallback(callback);
        BitmapSaver.getInstance().saveAsync();
    }
}
