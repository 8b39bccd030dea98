/*
 * Robolectric tests for the collage editing view. Host puts one CollageOperationView in a
 * full-screen frame. twoPhotoCollage sets the display size, parses the first two-photo template,
 * gives the view two solid-color photos, and waits for the load listener before idling. The tests
 * then read cell rectangles and the rendered result bitmap. They drive touches on the inner
 * collage view to drag the divider or swap photos, and they change padding, rounding and shadow.
 * The last test parses every catalog template without a view and checks the cell count of each
 * group.
 */
package click.collagephotomaker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import click.collagephotomaker.R;
import unnamed.DisplayUtil;
import unnamed.ImageSource;
import unnamed.ImagesLoadListener;
import unnamed.LayoutParser;
import unnamed.PuzzleImageView;
import unnamed.PuzzleParser;
import unnamed.TemplateCatalog;
import unnamed.TemplateItem;
import unnamed.Waiter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageOperationViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Stands where the grid editor holds its canvas. */
    public static class Host extends Activity {
        /**
         * Assigned in onCreate, so it exists once the controller has run create.
         */
        CollageOperationView collage;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            collage = new CollageOperationView(this);
            root.addView(collage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            setContentView(root);
        }
    }

    /**
     * Writes a 300×300 solid-color PNG into the files dir and returns its file uri.
     */
    private Uri photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Feeds the template's JSON to PuzzleParser with a LayoutParser as the receiver, then reads
     * the built layout back from that receiver.
     */
    private static ImageSource parse(Context context, TemplateItem template) {
        LayoutParser parser = new LayoutParser(context);
        new PuzzleParser().parse(template.getJson(), parser);
        return parser.getPuzzle();
    }

    /** A two-photo grid collage, left red and right blue, loaded and laid out. */
    private CollageOperationView twoPhotoCollage() throws Exception {
        // Sets the display size before the view is built; the divider test later reads the zoom
        // and design width that go with it.
        DisplayUtil.initMaxShowSize(400, 320);
        // Only create runs at first, so the listener, template and photos are set before start,
        // resume and visible show the view.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).create();
        CollageOperationView collage = controller.get().collage;
        // A one-element array lets the anonymous listener set a flag that the waiting lambda
        // reads.
        final boolean[] loaded = new boolean[1];
        collage.setCollageImageLoadingListener(new ImagesLoadListener() {
            @Override
            public void onImagesLoadStart() {
            }

            @Override
            public void onImagesLoadFinish() {
                loaded[0] = true;
            }
        });
        // Group 2 of the catalog holds two-cell templates, and its first template is used.
        collage.setPuzzle(parse(context, TemplateCatalog.getInstance(context).getGroup(2).get(0)));
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(photo("red.png", Color.RED));
        photos.add(photo("blue.png", Color.BLUE));
        collage.setImages(photos);
        controller.start().resume().visible();
        // Waits for the finish callback, then idles half a second so work posted after it also
        // runs.
        Waiter.waitFor(() -> loaded[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return collage;
    }

    private static int pixelAt(Bitmap bitmap, float fx, float fy) {
        // Samples at fractions of the size: (0.25, 0.5) is the middle of the left half and (0.75,
        // 0.5) the middle of the right half.
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void eachPhotoIsDrawnInItsCellOfTheSavedImage() throws Exception {
        Bitmap result = twoPhotoCollage().getResultBitmap();

        // In the saved image, the center of the left cell is pure red and the center of the right
        // cell pure blue.
        assertEquals(Color.RED, pixelAt(result, 0.25f, 0.5f));
        assertEquals(Color.BLUE, pixelAt(result, 0.75f, 0.5f));
    }

    @Test
    public void draggingTheDividerResizesTheCellsOnBothSides() throws Exception {
        CollageOperationView collage = twoPhotoCollage();
        List<PuzzleImageView> cells = collage.getPuzzle().getImageLayouts();
        RectF left = new RectF();
        RectF right = new RectF();
        cells.get(0).getLocationRect(left);
        cells.get(1).getLocationRect(right);
        View grid = collage.findViewById(R.id.collage_view);
        // The divider lies on the left cell's right edge, so the drag starts there at mid height.
        float x = left.right;

        // Two 20 px moves drag the divider 40 px right, so the left cell grows by 40 and the right
        // cell shrinks by 40, within 1 px.
        touch(grid, MotionEvent.ACTION_DOWN, x, left.centerY());
        touch(grid, MotionEvent.ACTION_MOVE, x + 20, left.centerY());
        touch(grid, MotionEvent.ACTION_MOVE, x + 40, left.centerY());
        touch(grid, MotionEvent.ACTION_UP, x + 40, left.centerY());

        RectF left2 = new RectF();
        RectF right2 = new RectF();
        cells.get(0).getLocationRect(left2);
        cells.get(1).getLocationRect(right2);
        assertEquals(left.width() + 40, left2.width(), 1);
        assertEquals(right.width() - 40, right2.width(), 1);

        // Dragged to the edge, the cell stops at the smallest size: 50 layout units on the collage.
        touch(grid, MotionEvent.ACTION_DOWN, left2.right, left2.centerY());
        // Steps 5 px left from the divider until x reaches 0, well past the minimum, and lifts at
        // 0.
        for (float to = left2.right - 5; to > 0; to -= 5) {
            touch(grid, MotionEvent.ACTION_MOVE, to, left2.centerY());
        }
        touch(grid, MotionEvent.ACTION_UP, 0, left2.centerY());
        cells.get(0).getLocationRect(left2);
        // 50 layout units are scaled by zoom over designWidth; the cell must end just above that
        // size, with up to 10 px of slack.
        float smallest = 50 * DisplayUtil.getInstance().getZoom() / DisplayUtil.designWidth;
        assertTrue(left2.width() + " of " + smallest, left2.width() > smallest && left2.width() <= smallest + 10);
    }

    @Test
    public void aLongPressAndDropSwapsTwoPhotos() throws Exception {
        CollageOperationView collage = twoPhotoCollage();
        List<PuzzleImageView> cells = collage.getPuzzle().getImageLayouts();
        RectF left = new RectF();
        RectF right = new RectF();
        cells.get(0).getLocationRect(left);
        cells.get(1).getLocationRect(right);
        View grid = collage.findViewById(R.id.collage_view);

        // A long click on the left cell starts the swap, and idling runs whatever that click
        // posted before the drag begins.
        cells.get(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drags from the left cell's center through a midpoint to the right cell's center and
        // drops there.
        touch(grid, MotionEvent.ACTION_DOWN, left.centerX(), left.centerY());
        touch(grid, MotionEvent.ACTION_MOVE, (left.centerX() + right.centerX()) / 2, right.centerY());
        touch(grid, MotionEvent.ACTION_MOVE, right.centerX(), right.centerY());
        touch(grid, MotionEvent.ACTION_UP, right.centerX(), right.centerY());
        // Waits until both cells hold live, unrecycled bitmaps before rendering; after the drop
        // the left center is blue and the right center red.
        Waiter.waitFor(() -> cells.get(0).getBitmap() != null && !cells.get(0).getBitmap().isRecycled()
                && cells.get(1).getBitmap() != null && !cells.get(1).getBitmap().isRecycled());

        Bitmap result = collage.getResultBitmap();
        assertEquals(Color.BLUE, pixelAt(result, 0.25f, 0.5f));
        assertEquals(Color.RED, pixelAt(result, 0.75f, 0.5f));
    }

    @Test
    public void roundingAndShadowChangeTheSavedImage() throws Exception {
        CollageOperationView collage = twoPhotoCollage();
        // Padding of 20 is applied and idled in first, so the plain baseline already has gaps for
        // rounding and shadow to alter.
        collage.setAllPadding(20);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap plain = collage.getResultBitmap();

        // Each result is taken after exactly one more setting, so each comparison covers one
        // change; with rounding at 0.5 the left cell's center is still red.
        collage.setLayoutRound(0.5f);
        Bitmap rounded = collage.getResultBitmap();
        collage.setShadow(true);
        Bitmap shadowed = collage.getResultBitmap();

        assertFalse(plain.sameAs(rounded));
        assertFalse(rounded.sameAs(shadowed));
        assertEquals(Color.RED, pixelAt(rounded, 0.25f, 0.5f));
    }

    @Test
    public void everyListedTemplateParsesIntoAsManyCellsAsItsGroupHasPhotos() {
        // Uses the same display size as the view tests, but no view is built here.
        DisplayUtil.initMaxShowSize(400, 320);
        TemplateCatalog catalog = TemplateCatalog.getInstance(context);
        int templates = 0;
        // Groups are numbered from 1 to getCount, and every template in group n must parse into n
        // cells.
        for (int group = 1; group <= catalog.getCount(); group++) {
            for (TemplateItem template : catalog.getGroup(group)) {
                ImageSource puzzle = parse(context, template);
                assertEquals(template.getName(), group, puzzle.getImageLayouts().size());
                // Every template with two or more cells must allow line dragging; only single-cell
                // templates are exempt.
                assertTrue(template.getName(), group == 1 || puzzle.isLineDragEnabled());
                templates++;
            }
        }
        // The catalog holds 143 templates in all.
        assertEquals(143, templates);
    }
}
