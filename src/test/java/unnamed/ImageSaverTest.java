/*
 * Saves an 80x40 bitmap, red on the left half and blue on the right, as a JPEG in the app folder
 * through ImageSaver and waits for its callback. Both callbacks fill the one slot, so the wait
 * ends on success or failure; a failure leaves "error" as the path and the file checks that follow
 * fail. The test expects the file straight in the app folder under external storage, named .jpg,
 * decoding to the same width and colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;


import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {

    @Test
    public void savesAJpegInTheAppFolderThatDecodesToTheDrawnPixels() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // Limits the next fill to x 40 to 80, so only the right half turns blue.
        canvas.clipRect(40, 0, 80, 40);
        canvas.drawColor(Color.BLUE);
        final String[] saved = new String[1];

        ImageSaver.save(context, bitmap, StorageDir.APPDIR, Bitmap.CompressFormat.JPEG, new SaveCallback() {
            @Override
            public void onSaved(String path, Uri uri) {
                saved[0] = path;
            }

            @Override
            public void onError(Exception e) {
                saved[0] = "error";
            }
        });
        Waiter.waitFor(() -> saved[0] != null);

        File file = new File(saved[0]);
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppUtils.folderName), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg"));
        Bitmap decoded = BitmapFactory.decodeFile(saved[0]);
        assertNotNull(decoded);
        assertEquals(80, decoded.getWidth());
        // Loose bounds allow for JPEG loss; x 10 and x 70 lie well inside each half, away from the
        // blurred edge at x 40.
        assertTrue(Color.red(decoded.getPixel(10, 20)) > 200 && Color.blue(decoded.getPixel(10, 20)) < 60);
        assertTrue(Color.blue(decoded.getPixel(70, 20)) > 200 && Color.red(decoded.getPixel(70, 20)) < 60);
    }
}
