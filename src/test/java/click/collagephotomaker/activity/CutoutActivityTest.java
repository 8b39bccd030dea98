/*
 * Drives the cutout screen under Robolectric with native graphics. setUp writes a 200 by 200 solid
 * red PNG, opens CutoutActivity on it and waits for the editing image to load. Each test cuts a
 * piece by free-hand drawing, by a preset shape or by a crop. cut() then presses the cutout
 * button, checks the result, and loads the piece saved as cutout.png from BitmapCache. Red inside
 * the kept area and transparent pixels outside show where the cut fell.
 */
package click.collagephotomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import click.collagephotomaker.R;
import click.collagephotomaker.application.CollageQuickApplication;
import click.collagephotomaker.collage.cutoutlayout.widget.CutoutLayout;
import unnamed.BitmapCache;
import unnamed.Waiter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutActivityTest {
    private CutoutActivity activity;
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = Uri.fromFile(file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutoutActivity.class)
                .putExtra("uri", photo.toString()).putExtra("iconScrapCropSize", 400);
        activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        ImageView edit = (ImageView) activity.findViewById(R.id.img_edit);
        // Waits until the edit image has a drawable, then advances the main looper 400 ms so
        // delayed work posted after loading runs before any test touches the views.
        Waiter.waitFor(() -> edit.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is built with down time and event time both set to now and meta state 0, and
        // is dispatched straight to the view rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Draws through the points and lifts next to the first, which closes the path. */
    private void drawClosed(View view, float[][] points) {
        touch(view, MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
        // The loop runs points.length times, and i % points.length wraps the last leg back to the
        // first point. Each leg gets ten evenly spaced MOVE events, so the four-point diamond
        // produces 40 moves ending at (160,60).
        for (int i = 1; i <= points.length; i++) {
            float[] from = points[i - 1];
            float[] to = points[i % points.length];
            for (int s = 1; s <= 10; s++) {
                touch(view, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * s / 10, from[1] + (to[1] - from[1]) * s / 10);
            }
        }
        // For the diamond the lift lands at (163,63), three pixels off the starting point.
        touch(view, MotionEvent.ACTION_UP, points[0][0] + 3, points[0][1] + 3);
    }

    private Bitmap cut() {
        activity.findViewById(R.id.btn_cutout).performClick();
        // Polls until the activity finishes. It then expects result code 1 and the photo's uri
        // echoed back under imageUri before reading the saved piece.
        Waiter.waitFor(() -> activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(photo.toString(), shadowOf(activity).getResultIntent().getStringExtra("imageUri"));
        Bitmap piece = BitmapCache.loadBitmap("cutout.png");
        assertNotNull(piece);
        return piece;
    }

    @Test
    public void aFreeHandCutKeepsThePhotoInsideTheClosedPathOnly() {
        View cutoutView = activity.findViewById(R.id.cutout_view);
        // The diamond spans 60 to 260 on both axes, 200 px across.
        drawClosed(cutoutView, new float[][]{{160, 60}, {260, 160}, {160, 260}, {60, 160}});
        assertFalse(((CutoutLayout) activity.findViewById(R.id.layout_cutout)).isCutoutEmpty());

        Bitmap piece = cut();

        // The 150 to 230 range brackets the diamond's 200 px width. Pixels five in from the
        // bounding box corners lie outside the diamond, so they must be fully transparent, while
        // the centre keeps the red.
        assertTrue(piece.getWidth() > 150 && piece.getWidth() < 230);
        assertEquals(Color.RED, piece.getPixel(piece.getWidth() / 2, piece.getHeight() / 2));
        assertEquals(0, Color.alpha(piece.getPixel(5, 5)));
        assertEquals(0, Color.alpha(piece.getPixel(piece.getWidth() - 5, piece.getHeight() - 5)));
        assertNotNull(CollageQuickApplication.path);
    }

    @Test
    public void aShapeCutKeepsThePhotoInsideTheShape() {
        // Shape mode opens with the first shape marked. Tapping the second moves the img_select
        // marker to it, and tapping the first again restores it, so the cut uses the first shape.
        activity.findViewById(R.id.btn_shape).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView shapes = (RecyclerView) activity.findViewById(R.id.shape_list);
        assertEquals(View.VISIBLE, shapes.getChildAt(0).findViewById(R.id.img_select).getVisibility());
        shapes.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, shapes.getChildAt(0).findViewById(R.id.img_select).getVisibility());
        assertEquals(View.VISIBLE, shapes.getChildAt(1).findViewById(R.id.img_select).getVisibility());
        shapes.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        Bitmap piece = cut();

        assertEquals(Color.RED, piece.getPixel(piece.getWidth() / 2, piece.getHeight() / 2));
        // The centre falls inside the first shape and pixel (1,1) outside it.
        assertEquals(0, Color.alpha(piece.getPixel(1, 1)));
    }

    @Test
    public void drawRightAfterShapeKeepsBothCutoutScreensOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                click.collagephotomaker.collage.newsticker.activity.CutoutActivity.class).putExtra("uri", photo.toString());
        // The same shape-then-draw sequence runs on this CutoutActivity and on the newsticker
        // CutoutActivity; the second is opened without the iconScrapCropSize extra. Neither screen
        // may finish.
        for (android.app.Activity screen : new android.app.Activity[]{activity, Robolectric.buildActivity(
                click.collagephotomaker.collage.newsticker.activity.CutoutActivity.class, intent).setup().get()}) {
            screen.findViewById(R.id.btn_shape).performClick();
            screen.findViewById(R.id.btn_draw).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void aCropReturnsTheFramedPart() {
        activity.findViewById(R.id.btn_crop).performClick();
        View crop = activity.findViewById(R.id.cropImageView);
        // Measuring and laying out by hand gives the crop view a fixed 400 by 400 size, so the
        // touch coordinates below map onto known photo pixels.
        crop.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 400, 400);
        // The 200 px photo is shown at 400 px: dragging the bottom right corner 100 px in halves it.
        touch(crop, MotionEvent.ACTION_DOWN, 398, 398);
        touch(crop, MotionEvent.ACTION_MOVE, 348, 348);
        touch(crop, MotionEvent.ACTION_MOVE, 298, 298);
        touch(crop, MotionEvent.ACTION_UP, 298, 298);

        Bitmap piece = cut();

        // The drag takes 100 screen px off the right and bottom, which is 50 photo px. The 200 px
        // photo thus becomes 150 by 150, and (75,75) is its centre.
        assertEquals(150, piece.getWidth());
        assertEquals(150, piece.getHeight());
        assertEquals(Color.RED, piece.getPixel(75, 75));
    }
}
