/*
 * Robolectric tests for the background sources. The repository singleton must list 63 items. Each
 * item must have an icon and, except the one named bg_blur, a full image. The random pick must
 * come from that list and never be bg_blur. UriBackground turns a photo file into a square,
 * blurred background, checked here on a photo that is half black and half white.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyPickableBackgroundHasAnIconAndAnImage() {
        BackgroundRepository repository = BackgroundRepository.getInstance(context);
        assertEquals(58 + 5, repository.getCount());
        for (int i = 0; i < repository.getCount(); i++) {
            BackgroundItem item = (BackgroundItem) repository.getItem(i);
            Bitmap icon = item.getBitmap();
            assertNotNull(item.getName(), icon);
            assertTrue(icon.getWidth() > 0);
            // bg_blur is exempt from the image check and needs only its icon.
            if (!"bg_blur".equals(item.getName())) {
                Bitmap image = item.getImageBitmap();
                assertNotNull(item.getName(), image);
                assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
            }
        }
    }

    @Test
    public void theRandomBackgroundIsOneOfTheRepositorysButNotTheBlur() {
        BackgroundRepository repository = BackgroundRepository.getInstance(context);
        List<BaseItem> all = new ArrayList<>();
        for (int i = 0; i < repository.getCount(); i++) {
            all.add(repository.getItem(i));
        }
        // Twenty draws, each of which must equal an item in the list and none of which may be
        // bg_blur.
        for (int i = 0; i < 20; i++) {
            BackgroundItem item = repository.randomItem();
            assertTrue(all.contains(item));
            assertNotEquals("bg_blur", item.getName());
        }
    }

    @Test
    public void aPhotoBackgroundIsABlurredCropOfThePhoto() throws Exception {
        // A 600×600 photo whose left half is black and whose right half is white, after clipping
        // to x 300..600.
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLACK);
        canvas.clipRect(300, 0, 600, 600);
        canvas.drawColor(Color.WHITE);
        File file = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UriBackground background = new UriBackground();
        background.setContext(context);
        background.setUri(Uri.fromFile(file));

        // From the 600×600 source the result is 300×300. The sharp edge at its middle column is
        // blurred to a grey with a red value between 40 and 215. The outer columns stay near black
        // (below 20) on the left and near white (above 235) on the right.
        Bitmap image = background.getImageBitmap();

        assertEquals(300, image.getWidth());
        assertEquals(300, image.getHeight());
        int edge = Color.red(image.getPixel(150, 150));
        assertTrue("the black/white edge is blurred to grey: " + edge, edge > 40 && edge < 215);
        assertTrue(Color.red(image.getPixel(5, 150)) < 20);
        assertTrue(Color.red(image.getPixel(295, 150)) > 235);
    }
}
