package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.OutputStream;

import org.robolectric.RuntimeEnvironment;

import click.collagephotomaker.splash.MyCreationActivity;

/** Photos of one colour, put in the fake MediaStore as the camera roll would hold them. */
public final class TestPhotos {
    private TestPhotos() {
    }

    /** Inserts a PNG photo in the folder under external storage (for example "DCIM/"). */
    public static Uri insert(String folder, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return insert(folder, name, bitmap);
    }

    /** A 200x160 photo with one colour in each quarter: top left, top right, bottom left, bottom right. */
    public static Uri insertQuarters(String folder, String name, int... colors) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Quarter i sits at column i % 2 and row i / 2. For example, i = 3 fills (100, 80) to
            // (200, 160). Fewer than four colours throws.
            canvas.drawRect(i % 2 * 100, i / 2 * 80, i % 2 * 100 + 100, i / 2 * 80 + 80, paint);
        }
        return insert(folder, name, bitmap);
    }

    private static Uri insert(String folder, String name, Bitmap bitmap) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // RELATIVE_PATH picks the folder, for example "DCIM/", under external storage.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // PNG keeps the exact colour, so readers can compare pixels tightly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** Counts the pixels, on every other row and column, near the colour. */
    public static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                int p = bitmap.getPixel(x, y);
                // Each channel must lie within 39 of the target. Sampling every other row and
                // column means a full 200x160 photo counts 100 x 80 = 8000.
                if (Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A view as it is drawn on the screen; what it leaves uncovered stays transparent. */
    public static Bitmap drawn(View view) {
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    /** Waits for an editor's save to open My creations, and decodes the one JPEG it wrote. */
    public static Bitmap savedCollage(Activity editor) {
        // Peeks until the save starts an activity, then consumes that start with
        // getNextStartedActivity.
        Waiter.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        File[] files = new File(Environment.getExternalStorageDirectory(), AppUtils.folderName).listFiles();
        // Exactly one file is expected, so the folder must hold nothing else from this test.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        return BitmapFactory.decodeFile(files[0].getPath());
    }
}
