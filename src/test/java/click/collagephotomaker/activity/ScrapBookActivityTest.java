package click.collagephotomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.scrapbook.widget.ScrapView;
import unnamed.BitmapCache;
import unnamed.ScrapBottomBar;
import unnamed.StickerItem;
import unnamed.TestPhotos;
import unnamed.Waiter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrapBookActivityTest {
    private ScrapBookActivity activity;
    private ScrapView scrap;
    private Uri red;

    @Before
    public void setUp() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        red = TestPhotos.insert("DCIM/", "red.png", Color.RED);
        Uri blue = TestPhotos.insert("DCIM/", "blue.png", Color.BLUE);
        ArrayList<String> uris = new ArrayList<>();
        uris.add(red.toString());
        uris.add(blue.toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrapBookActivity.class)
                .putStringArrayListExtra("uris", uris).putExtra("image_number", 2);
        ActivityController<ScrapBookActivity> controller = Robolectric.buildActivity(ScrapBookActivity.class, intent).create();
        activity = controller.get();
        // The screen is laid out before the photos arrive, as on a device, where decoding takes
        // longer than the first frame.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 320, 470);
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        scrap = (ScrapView) activity.findViewById(R.id.view_scrap);
        Waiter.waitFor(() -> scrap.getSurfaceView().getStickersCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private Bitmap picture() {
        return scrap.createSafeBitmap(scrap.getWidth(), scrap.getHeight());
    }

    @Test
    public void saveWritesAJpegOfThePhotosOnTheBackgroundAndOpensMyCreations() {
        activity.onAction(ScrapBottomBar.BottomAction.SAVE);
        Bitmap jpeg = TestPhotos.savedCollage(activity);

        assertTrue(TestPhotos.count(jpeg, Color.RED) > 100);
        assertTrue(TestPhotos.count(jpeg, Color.BLUE) > 100);
    }

    @Test
    public void theAspectAndTheBorderChangeThePicture() {
        Bitmap before = picture();
        activity.onToolSelected(unnamed.BottomEditBar.BottomEditBarTool.SCALE);
        activity.findViewById(R.id.btn_scale11_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scrap.getWidth(), scrap.getHeight());

        Bitmap square = picture();
        scrap.setBorderColor(Color.BLACK);
        Bitmap bordered = picture();

        assertFalse(before.getHeight() == square.getHeight());
        assertTrue(TestPhotos.count(bordered, Color.BLACK) > TestPhotos.count(square, Color.BLACK));
    }

    @Test
    public void aShakeChangesTheBackground() throws Exception {
        Bitmap before = picture();
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A random background can be the one already shown: shake again, a second apart.
        for (int i = 0; i < 3 && before.sameAs(picture()); i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
            Thread.sleep(120);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 9.8f}).build());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1010);
        }
        assertFalse(before.sameAs(picture()));
    }

    @Test
    public void rotateFlipAndOrderActOnTheSelectedPhoto() {
        StickerItem first = scrap.getSurfaceView().getStickers().get(0);
        scrap.onStickerSelect(first);
        Matrix skew = new Matrix(first.getSkew());

        scrap.rotateSticker();
        assertFalse(skew.equals(first.getSkew()));
        Bitmap before = picture();
        scrap.flipHorizontal();
        assertFalse(before.sameAs(picture()));
        scrap.bringToFront();
        assertEquals(1, scrap.getSurfaceView().indexOfSticker(first));
        scrap.sendBackward();
        assertEquals(0, scrap.getSurfaceView().indexOfSticker(first));
    }

    @Test
    public void aCutOutComesBackAsANewPhotoOrInPlaceOfTheSelectedOne() {
        Bitmap piece = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        piece.eraseColor(Color.GREEN);
        Intent result = new Intent().putExtra("imageUri", red.toString());

        activity.onAction(ScrapBottomBar.BottomAction.GROUP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        activity.findViewById(R.id.btn_scrap_cut).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(red));
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutoutActivity.class.getName(), cut.getComponent().getClassName());
        BitmapCache.saveBitmap("cutout.png", piece);
        shadowOf(activity).receiveResult(cut, 1, result);
        assertEquals(3, scrap.getSurfaceView().getStickersCount());

        StickerItem first = scrap.getSurfaceView().getStickers().get(0);
        scrap.onStickerSelect(first);
        scrap.onStickerAdded(first.getOwner());
        activity.findViewById(R.id.btn_cut).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("isChange", false));
        BitmapCache.saveBitmap("cutout.png", piece);
        shadowOf(activity).receiveResult(again, 6, result);

        assertEquals(3, scrap.getSurfaceView().getStickersCount());
        assertFalse(scrap.getSurfaceView().getStickers().contains(first));
        assertTrue(TestPhotos.count(picture(), Color.GREEN) > 10);
    }

    @Test
    public void backAsksBeforeLeaving() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
