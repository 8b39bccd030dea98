/*
 * Turns a MediaStore cursor row into a content Uri by appending the row's _ID to the images or
 * videos table Uri; for example, id 42 gives the images table Uri ending in /42.
 */
package unnamed;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The MediaStore columns the picker reads, and the content Uri of a cursor's row.
 */
public class MediaUtils {
    public static final String[] PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};

    public static Uri getImageUri(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idOf(cursor));
    }

    public static Uri getVideoUri(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, idOf(cursor));
    }

    private static long idOf(Cursor cursor) {
        // Throws IllegalArgumentException when the cursor has no _ID column, which PROJECTION
        // includes.
        return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
    }
}
