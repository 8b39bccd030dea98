/*
 * Robolectric tests for the saved-creations screen. saveJpeg writes solid-color JPEGs into the app
 * folder under external storage and sets their modified times; the tests then start
 * MyCreationActivity and inspect its Gallery. One test follows a tap into Fullview_Activity and
 * its share button, checking the image shown and the share intent. The other checks the empty
 * state when nothing is saved.
 */
package click.collagephotomaker.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import click.collagephotomaker.R;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationActivityTest {

    /**
     * Saves a 60×40 JPEG of one color under AppUtils.folderName, creating the folder if needed,
     * and stamps its modified time so the test controls the list order.
     */
    private static File saveJpeg(String name, int color, long modified) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), AppUtils.folderName);
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void listsTheSavedCollagesNewestFirstAndOpensAndSharesOne() throws Exception {
        // Times of 1,000,000 and 2,000,000 ms make b.jpg the newer file; the adapter items are
        // path strings, newest first, so b.jpg is item 0 and a.jpg item 1.
        File older = saveJpeg("a.jpg", Color.RED, 1_000_000L);
        File newer = saveJpeg("b.jpg", Color.BLUE, 2_000_000L);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();

        Gallery gallery = (Gallery) activity.findViewById(R.id.grv_mycreation);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(newer.getPath(), gallery.getAdapter().getItem(0));
        assertEquals(older.getPath(), gallery.getAdapter().getItem(1));
        // With files present, the empty-state image is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.img_mycreation).getVisibility());

        // Tapping position 1, the older red file, starts Fullview_Activity.
        gallery.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Fullview_Activity.class.getName(), opened.getComponent().getClassName());

        Fullview_Activity full = Robolectric.buildActivity(Fullview_Activity.class, opened).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) full.findViewById(R.id.ivfull)).getDrawable();
        assertNotNull(shown);
        // The center of the 60×40 image must be mostly red; JPEG does not keep exact colors, so
        // the check uses ranges and not equality.
        int pixel = shown.getBitmap().getPixel(30, 20);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
        full.findViewById(R.id.bshare).performClick();
        Intent chooser = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(older), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anEmptyFolderShowsTheEmptyStateImage() {
        // Nothing is saved beforehand, so the gallery has no items and the empty-state image
        // shows.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_mycreation).getVisibility());
        assertEquals(0, ((Gallery) activity.findViewById(R.id.grv_mycreation)).getAdapter().getCount());
    }
}
