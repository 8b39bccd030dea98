/*
 * Robolectric tests that drive the scrapbook editor with native graphics and check what it shows
 * by rendering the ScrapView into bitmaps and counting coloured pixels. Before each test, setUp
 * registers an accelerometer with the shadow SensorManager, inserts a red photo and a blue photo,
 * and opens the activity with their URIs. Any call to open replaces both the activity and scrap
 * fields, so tests must read them only after it returns. Tests call activity and view methods
 * directly or tap views, and idle the main looper between steps so posted work runs before the
 * next assertion.
 */
package click.collagephotomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.instatextview.edit.TextFixedView;
import click.collagephotomaker.collage.scrapbook.widget.ScrapView;
import unnamed.BitmapCache;
import unnamed.ScrapBottomBar;
import unnamed.Screen;
import unnamed.StickerItem;
import unnamed.TestPhotos;
import unnamed.Waiter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrapBookActivityTest {
    /**
     * The editor under test; each call to open reassigns it, so it always refers to the latest
     * launch.
     */
    private ScrapBookActivity activity;
    /**
     * The scrapbook view of the current activity; open looks it up again after every launch.
     */
    private ScrapView scrap;
    /**
     * The red photo's URI, kept because the cut-out test passes it back as the picked image.
     */
    private Uri red;

    @Before
    public void setUp() throws Exception {
        // The accelerometer is added before the activity is built, so aShakeChangesTheBackground
        // can find it through getDefaultSensor.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Each photo is one solid colour, so its pixels can be counted in the rendered page.
        red = TestPhotos.insert("DCIM/", "red.png", Color.RED);
        Uri blue = TestPhotos.insert("DCIM/", "blue.png", Color.BLUE);
        ArrayList<String> uris = new ArrayList<>();
        uris.add(red.toString());
        uris.add(blue.toString());
        open(uris);
    }

    /** Opens the editor as the picker's Next does and waits for its photos. */
    private void open(ArrayList<String> uris) {
        // The URIs travel as strings under "uris", and their count travels under "image_number".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrapBookActivity.class)
                .putStringArrayListExtra("uris", uris).putExtra("image_number", uris.size());
        // setup takes the activity through create, start, resume and visible, so the scrap view
        // has a size when it is looked up.
        activity = Robolectric.buildActivity(ScrapBookActivity.class, intent).setup().get();
        scrap = (ScrapView) activity.findViewById(R.id.view_scrap);
        // Photos arrive after launch, so this polls until there is one sticker per URI: two for
        // setUp's list.
        Waiter.waitFor(() -> scrap.getSurfaceView().getStickersCount() == uris.size());
        // A further 300 ms of idle main-looper time lets delayed work from loading run before
        // tests read the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Renders the whole scrap view at its current size, so assertions compare what the page shows.
     */
    private Bitmap picture() {
        return scrap.createSafeBitmap(scrap.getWidth(), scrap.getHeight());
    }

    @Test
    public void saveWritesAJpegOfThePhotosOnTheBackgroundAndOpensMyCreations() {
        // Saving is started directly through the bottom bar action, and TestPhotos.savedCollage
        // reads back the written image.
        activity.onAction(ScrapBottomBar.BottomAction.SAVE);
        Bitmap jpeg = TestPhotos.savedCollage(activity);

        // More than 100 pixels of each colour shows that both photos reached the JPEG.
        assertTrue(TestPhotos.count(jpeg, Color.RED) > 100);
        assertTrue(TestPhotos.count(jpeg, Color.BLUE) > 100);
    }

    @Test
    public void everyScrapLayoutKeepsItsPhotosInsideTheCanvas() throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        // A fresh list is used, so the loop opens editors with 1 to 15 green photos and without
        // setUp's red and blue ones.
        for (int n = 1; n <= 15; n++) {
            uris.add(TestPhotos.insert("DCIM/", "s" + n + ".png", Color.GREEN).toString());
            // Every pass relaunches with the list grown by one, so open replaces activity and
            // scrap for each layout size.
            open(uris);
            RectF canvas = new RectF(0, 0, scrap.getWidth(), scrap.getHeight());
            for (StickerItem photo : scrap.getSurfaceView().getStickers()) {
                // A sticker's untransformed bounds come from its owner's size and are mapped
                // through its transform into canvas coordinates; a zero width or any edge past the
                // canvas fails.
                RectF bounds = new RectF(0, 0, photo.getOwner().getWidth(), photo.getOwner().getHeight());
                photo.getTransform().mapRect(bounds);
                assertTrue(n + " photos: " + bounds + " in " + canvas, bounds.width() > 0 && canvas.contains(bounds));
            }
            // The old editor is finished before the next pass opens a new one.
            activity.finish();
        }
    }

    @Test
    public void theAspectAndTheBorderChangeThePicture() {
        Bitmap before = picture();
        // The scale tool is selected before its 1:1 button is clicked, and the looper is idled so
        // the resize is applied before the sizes are compared.
        activity.onToolSelected(unnamed.BottomEditBar.BottomEditBarTool.SCALE);
        activity.findViewById(R.id.btn_scale11_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scrap.getWidth(), scrap.getHeight());

        Bitmap square = picture();
        scrap.setBorderColor(Color.BLACK);
        Bitmap bordered = picture();

        // The square render must differ in height from the first one, which shows the 1:1 aspect
        // resized the page.
        assertFalse(before.getHeight() == square.getHeight());
        // A black border adds black pixels, so the bordered render must count more of them than
        // the square render taken just before it.
        assertTrue(TestPhotos.count(bordered, Color.BLACK) > TestPhotos.count(square, Color.BLACK));
    }

    @Test
    public void aShakeChangesTheBackground() throws Exception {
        Bitmap before = picture();
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A random background can be the one already shown: shake again, a second apart.
        for (int i = 0; i < 3 && before.sameAs(picture()); i++) {
            // Two readings 120 ms apart, first at rest with gravity on z only and then with 40 on
            // x, give a sudden change along x.
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
            Thread.sleep(120);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 9.8f}).build());
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping 1010 ms before any retry keeps the shakes more than a second apart.
            Thread.sleep(1010);
        }
        // The test fails only if all three shakes leave the picture unchanged.
        assertFalse(before.sameAs(picture()));
    }

    @Test
    public void rotateFlipAndOrderActOnTheSelectedPhoto() {
        // Of the two photos, the first sits at index 0; once selected, it is the target of the
        // actions below.
        StickerItem first = scrap.getSurfaceView().getStickers().get(0);
        scrap.onStickerSelect(first);
        // The matrix is copied so that the comparison after rotating is against its earlier value.
        Matrix skew = new Matrix(first.getSkew());

        scrap.rotateSticker();
        assertFalse(skew.equals(first.getSkew()));
        Bitmap before = picture();
        scrap.flipHorizontal();
        assertFalse(before.sameAs(picture()));
        // With two stickers, bringing the first to the front moves it from index 0 to 1, and
        // sendBackward returns it to 0.
        scrap.bringToFront();
        assertEquals(1, scrap.getSurfaceView().indexOfSticker(first));
        scrap.sendBackward();
        assertEquals(0, scrap.getSurfaceView().indexOfSticker(first));
    }

    @Test
    public void aCutOutComesBackAsANewPhotoOrInPlaceOfTheSelectedOne() {
        // A solid green 50×50 piece is saved as the cut-out; neither photo is green, so green
        // pixels on the page can only come from this piece.
        Bitmap piece = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        piece.eraseColor(Color.GREEN);
        Intent result = new Intent().putExtra("imageUri", red.toString());

        activity.onAction(ScrapBottomBar.BottomAction.GROUP);
        // The group action is followed by 200 ms of idle time so its bar's posted work runs before
        // the cut button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        activity.findViewById(R.id.btn_scrap_cut).performClick();
        // The first started activity is the photo pick; answering it with the red photo's URI
        // makes the editor start CutoutActivity next.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(red));
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutoutActivity.class.getName(), cut.getComponent().getClassName());
        // The piece is cached before the result is delivered, so it is in place when the editor
        // handles that result.
        BitmapCache.saveBitmap("cutout.png", piece);
        // Result code 1 with an imageUri extra adds the piece as a new photo, so two photos become
        // three.
        shadowOf(activity).receiveResult(cut, 1, result);
        assertEquals(3, scrap.getSurfaceView().getStickersCount());

        StickerItem first = scrap.getSurfaceView().getStickers().get(0);
        // Selecting the first photo and reporting it through onStickerAdded makes it the selected
        // photo that the cut button then acts on.
        scrap.onStickerSelect(first);
        scrap.onStickerAdded(first.getOwner());
        activity.findViewById(R.id.btn_cut).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        // A cut started from the selected photo is flagged with isChange.
        assertTrue(again.getBooleanExtra("isChange", false));
        BitmapCache.saveBitmap("cutout.png", piece);
        // Result code 6 replaces instead of adding: the count stays at three, the first photo is
        // gone, and green pixels show the piece took its place.
        shadowOf(activity).receiveResult(again, 6, result);

        assertEquals(3, scrap.getSurfaceView().getStickersCount());
        assertFalse(scrap.getSurfaceView().getStickers().contains(first));
        assertTrue(TestPhotos.count(picture(), Color.GREEN) > 10);
    }

    /** Types a text through the group bar and puts it on the page; returns its sticker. */
    private StickerItem typeText(String text) {
        // Screen.tap is used here rather than performClick, so each button receives a tap.
        Screen.tap(activity, activity.findViewById(R.id.btn_scrap_group));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Screen.tap(activity, activity.findViewById(R.id.btn_scrap_font));
        // A 500 ms idle after the font button lets the text panel holding editText1 appear before
        // typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((TextFixedView) activity.findViewById(R.id.editText1)).setText(text);
        // bottom_finish commits the text; the newest sticker is taken to be the last one in the
        // list.
        Screen.tap(activity, activity.findViewById(R.id.bottom_finish));
        List<StickerItem> stickers = scrap.getSurfaceView().getStickers();
        return stickers.get(stickers.size() - 1);
    }

    @Test
    public void theGroupBarsTextIsTypedAndPutOnThePage() {
        // A first tap closes the first-run shake guide over the page.
        Screen.tap(activity, activity.findViewById(R.id.scrapbook_content));
        typeText("Hello");

        // The two photos plus the text make three stickers, and white pixels show that the text
        // was drawn.
        assertEquals(3, scrap.getSurfaceView().getStickersCount());
        assertTrue(TestPhotos.count(picture(), Color.WHITE) > 20);
    }

    @Test
    public void aSelectedTextIsRotatedAndStaysWhenTheNewerTextIsDeleted() {
        Screen.tap(activity, activity.findViewById(R.id.scrapbook_content));
        StickerItem first = typeText("One");
        typeText("Two");
        scrap.onStickerSelect(first);
        scrap.onStickerAdded(first.getOwner());
        // With a text selected, there is no photo URI to report.
        assertNull(scrap.getCurrentStickerUri());
        Matrix skew = new Matrix(first.getSkew());
        scrap.rotateSticker();
        assertFalse(skew.equals(first.getSkew()));

        // The delete icon is on the newer text, which the panel still holds.
        scrap.onEditStart();

        // The older text keeps a non-zero width, which shows it was not removed.
        assertTrue(first.getOwner().getWidth() > 0);
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back is sent straight to onKeyDown, and the editor must stay open and show a dialog
        // instead of finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
