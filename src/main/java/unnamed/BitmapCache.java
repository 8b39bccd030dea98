package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import click.collagephotomaker.application.CollageQuickApplication;

/**
 * Bitmaps kept as PNG files: a plain name goes to the app's cache folder, an absolute path is used
 * as it is.
 */
public class BitmapCache {

    /**
     * Writes a full-quality PNG, replacing any file already at that place.
     */
    public static void saveBitmap(String name, Bitmap bitmap) {
        File file = fileOf(name);
        // For an absolute path this can create folders outside the cache.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write is only logged; the caller is not told.
            e.printStackTrace();
        }
    }

    /** A new bitmap decoded from the file, or null when there is none. */
    public static Bitmap loadBitmap(String name) {
        return BitmapFactory.decodeFile(fileOf(name).getPath());
    }

    public static void deleteBitmap(String name) {
        fileOf(name).delete();
    }

    /**
     * A leading slash marks an absolute path; anything else, such as "a/b.png", is relative to the
     * cache folder.
     */
    private static File fileOf(String name) {
        return name.startsWith("/") ? new File(name) : new File(CollageQuickApplication.appContext.getCacheDir(), name);
    }
}
