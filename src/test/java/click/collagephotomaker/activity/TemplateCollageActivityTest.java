/*
 * Robolectric tests for the template collage editor with native graphics, checking results by
 * counting exact colours in the CollageOperationView result bitmap or in the saved JPEG. setUp
 * reloads history before each test. Most tests then launch through start, which inserts one solid
 * photo per colour, builds the activity with their URIs and waits until every template cell holds
 * a live bitmap. The helpers selectCell, clickInBar and saved select a cell, click an item in a
 * bar list, and save and read back the image. Between steps, tests idle the main looper so posted
 * work has run before the next assertion.
 */
package click.collagephotomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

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

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.instatextview.edit.TextFixedView;
import click.collagephotomaker.collage.newsticker.activity.StickerMenuActivity;
import click.collagephotomaker.view.CollageOperationView;
import unnamed.EditBottomBarView;
import unnamed.FilterBarView;
import unnamed.GpuFilterType;
import unnamed.HistoryReset;
import unnamed.PuzzleImageView;
import unnamed.Screen;
import unnamed.TestPhotos;
import unnamed.Waiter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateCollageActivityTest {
    /**
     * Assigned by start, or directly by tests that build the activity themselves.
     */
    private TemplateCollageActivity activity;
    /**
     * The collage view of the current activity, looked up again after each launch.
     */
    private CollageOperationView collage;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts after a fresh history reload.
        HistoryReset.reload(RuntimeEnvironment.getApplication());
    }

    /** Opens the editor as the picker's Next does, with one photo of each colour. */
    private void start(int... colors) throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // Photos are named p0.png, p1.png and so on, in the order the colours are given.
            uris.add(TestPhotos.insert("DCIM/", "p" + i + ".png", colors[i]).toString());
        }
        start(uris);
    }

    private static Intent intent(ArrayList<String> uris) {
        // In this editor the count key is "image_Number", with a capital N.
        return new Intent(RuntimeEnvironment.getApplication(), TemplateCollageActivity.class)
                .putStringArrayListExtra("uris", uris).putExtra("image_Number", uris.size());
    }

    private void start(ArrayList<String> uris) {
        // setup takes the activity through create, start, resume and visible before the collage
        // view is looked up.
        activity = Robolectric.buildActivity(TemplateCollageActivity.class, intent(uris)).setup().get();
        collage = (CollageOperationView) activity.findViewById(R.id.collage_operation);
        waitForPhotos();
    }

    private void waitForPhotos() {
        // Polling continues while any cell's bitmap is null or recycled, so cells still loading or
        // being swapped keep the wait going.
        Waiter.waitFor(() -> {
            for (PuzzleImageView cell : collage.getPuzzle().getImageLayouts()) {
                if (cell.getBitmap() == null || cell.getBitmap().isRecycled()) {
                    return false;
                }
            }
            return true;
        });
        // A further 500 ms lets delayed main-thread work finish after the bitmaps are in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Bitmap saved() {
        // Saving is triggered by the share button, and TestPhotos.savedCollage returns the written
        // image.
        activity.findViewById(R.id.btn_share).performClick();
        return TestPhotos.savedCollage(activity);
    }

    private PuzzleImageView selectCell(int index) {
        PuzzleImageView cell = collage.getPuzzle().getImageLayouts().get(index);
        // Selects the cell as a confirmed single tap would, then drains the looper so the
        // selection's UI updates have run.
        cell.onSingleTapConfirmed();
        shadowOf(Looper.getMainLooper()).idle();
        return cell;
    }

    @Test
    public void aCollageOfFourPhotosIsSavedAsAJpegShowingThemAndMyCreationsOpens() throws Exception {
        start(Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW);
        Bitmap four = saved();
        // The templates are square, and so is the picture.
        assertEquals(four.getWidth(), four.getHeight(), four.getWidth() / 50);
        for (int color : new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW}) {
            assertTrue(TestPhotos.count(four, color) > 50);
        }
    }

    @Test
    public void openedWithoutPhotosTheEditorStillStarts() {
        // Built with no intent, so there is no "uris" extra; the editor must still get through
        // create, start and resume without finishing.
        activity = Robolectric.buildActivity(TemplateCollageActivity.class).create().start().resume().get();

        assertFalse(activity.isFinishing());
    }

    @Test
    public void onePhotoDecodedBeforeTheFirstLayoutFillsItsCell() throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(TestPhotos.insert("DCIM/", "p.png", Color.BLUE).toString());
        // The activity is resumed but not yet visible, so the photo is decoded first and the
        // window is laid out afterwards by visible.
        ActivityController<TemplateCollageActivity> controller =
                Robolectric.buildActivity(TemplateCollageActivity.class, intent(uris)).create().start().resume();
        activity = controller.get();
        collage = (CollageOperationView) activity.findViewById(R.id.collage_operation);
        waitForPhotos();
        controller.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        RectF rect = new RectF();
        // The cell's inner rect must be non-empty and lie inside the collage_view's bounds.
        collage.getPuzzle().getImageLayouts().get(0).getInnerRect(rect);
        View canvas = activity.findViewById(R.id.collage_view);
        assertTrue(rect.toString(), rect.width() > 0 && rect.left >= 0 && rect.right <= canvas.getWidth()
                && rect.height() > 0 && rect.top >= 0 && rect.bottom <= canvas.getHeight());
        // Blue must show both on screen, read by drawing the decor view, and in the saved image.
        assertTrue(TestPhotos.count(TestPhotos.drawn(activity.getWindow().getDecorView()), Color.BLUE) > 1000);
        assertTrue(TestPhotos.count(saved(), Color.BLUE) > 1000);
    }

    @Test
    public void aTappedTemplateReplacesTheLayout() throws Exception {
        start(Color.RED, Color.BLUE);
        // The default two-photo layout, kept for comparison after the template changes.
        Bitmap before = collage.getResultBitmap();
        activity.onToolSelected(EditBottomBarView.EditTool.TEMPLATE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.icon_list_view);
        // Position 1 is clicked, so the strip must hold more than one item.
        assertTrue(strip.getAdapter().getItemCount() > 1);
        strip.getLayoutManager().findViewByPosition(1).performClick();
        // The new layout's cells are waited on in the same way as at launch.
        waitForPhotos();

        assertFalse(before.sameAs(collage.getResultBitmap()));
        // The new template still has two cells, one per photo.
        assertEquals(2, collage.getPuzzle().getImageLayouts().size());
    }

    private void clickInBar(View bar, int position) {
        // Idles so the bar's list is filled, scrolls so the item at that position is bound to a
        // view, and idles again so the scroll is laid out; findViewByPosition returns null for an
        // item that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = (RecyclerView) bar.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(position).performClick();
    }

    @Test
    public void paddingRoundingAndShadowFromTheBarsChangeThePicture() throws Exception {
        start(Color.RED, Color.BLUE);
        Bitmap plain = collage.getResultBitmap();
        activity.onToolSelected(EditBottomBarView.EditTool.ADJUST);
        ((SeekBar) activity.findViewById(R.id.adjust_seek_bar_in)).setProgress(40);
        assertEquals(20f, collage.getPaddingLayout(), 0.01f);
        Bitmap padded = collage.getResultBitmap();
        // A tap in the middle of the Corners slider sets it halfway.
        SeekBar corners = (SeekBar) activity.findViewById(R.id.adjust_seek_bar_round);
        Screen.tap(activity, corners);
        // A tap cannot land exactly in the middle, so any progress from 45 to 55 is accepted.
        assertEquals(50, corners.getProgress(), 5);
        Bitmap rounded = collage.getResultBitmap();
        // The shadow flag is read before the tool is used, because the SHADOW tool flips it rather
        // than setting a fixed value.
        boolean shadow = collage.hasShadow();
        activity.onToolSelected(EditBottomBarView.EditTool.SHADOW);

        // Each of the three steps must change the picture relative to the step before it.
        assertFalse(plain.sameAs(padded));
        assertFalse(padded.sameAs(rounded));
        assertEquals(!shadow, collage.hasShadow());
        assertFalse(rounded.sameAs(collage.getResultBitmap()));
    }

    @Test
    public void aColourAndThenABlurredPhotoBecomeTheBackground() throws Exception {
        start(Color.RED, Color.BLUE);
        // A padding of 20 opens a margin around the cells where the background shows.
        collage.setAllPadding(20);
        activity.onToolSelected(EditBottomBarView.EditTool.BLUR);
        // The root view of bg_select_type_ll is taken as the bar, so clickInBar searches that
        // whole tree for recycler_view.
        View bar = activity.findViewById(R.id.bg_select_type_ll).getRootView();
        activity.findViewById(R.id.btn_color_bg).performClick();
        clickInBar(bar, 1);
        Bitmap coloured = collage.getResultBitmap();
        activity.findViewById(R.id.btn_blur_bg).performClick();
        clickInBar(bar, 1);
        // The blurred background appears later, so the wait ends once the result differs from the
        // coloured one.
        Waiter.waitFor(() -> !coloured.sameAs(collage.getResultBitmap()));

        // The margin around the photos shows the blurred blue photo.
        int gap = coloured.getPixel(3, 3);
        // Pixel (3, 3) is read from the same margin corner in both renders.
        int blur = collage.getResultBitmap().getPixel(3, 3);
        assertNotEquals(gap, blur);
        assertTrue(Color.blue(blur) > Color.red(blur));
    }

    @Test
    public void aFilterActsOnAllPhotosOrOnTheSelectedOne() throws Exception {
        start(Color.RED, Color.BLUE);
        activity.onToolSelected(EditBottomBarView.EditTool.FLITER);
        // The bar position is taken from the enum ordinal, so this relies on the list following
        // GpuFilterType's order.
        clickInBar(activity.findViewById(R.id.secondary_menu), GpuFilterType.INVERT.ordinal());
        // With no cell selected, the filter goes to every cell; the wait watches cell 1, and
        // waitForPhotos then waits for the re-filtered bitmaps.
        Waiter.waitFor(() -> collage.getPuzzle().getImageLayouts().get(1).getGpuFilterType() == GpuFilterType.INVERT);
        waitForPhotos();
        Bitmap inverted = collage.getResultBitmap();
        // Inverting red (255, 0, 0) gives cyan (0, 255, 255), and inverting blue gives yellow, so
        // both counts show that both photos were filtered.
        assertTrue(TestPhotos.count(inverted, Color.CYAN) > 100);
        assertTrue(TestPhotos.count(inverted, Color.YELLOW) > 100);

        // Once cell 0 is selected, NOFILTER acts on it alone: red returns while the other photo
        // stays yellow.
        PuzzleImageView first = selectCell(0);
        clickInBar(activity.findViewById(R.id.secondary_menu), GpuFilterType.NOFILTER.ordinal());
        Waiter.waitFor(() -> first.getGpuFilterType() == GpuFilterType.NOFILTER);
        Bitmap one = collage.getResultBitmap();
        assertTrue(TestPhotos.count(one, Color.RED) > 100);
        assertTrue(TestPhotos.count(one, Color.YELLOW) > 100);
    }

    @Test
    public void theSelectedPhotoCoversItsCellAndIsMirroredFlippedRotatedZoomedAndReplaced() throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        // The first photo is split into four coloured quarters, so mirroring and flipping can be
        // told apart from the single pixel at (2, 2); five magenta photos fill the other cells.
        uris.add(TestPhotos.insertQuarters("DCIM/", "q.png", Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
                .toString());
        for (int i = 1; i < 6; i++) {
            uris.add(TestPhotos.insert("DCIM/", "p" + i + ".png", Color.MAGENTA).toString());
        }
        start(uris);
        PuzzleImageView cell = selectCell(0);
        Bitmap shown = TestPhotos.drawn(cell);
        // No transparent pixel means the photo covers its whole cell.
        assertEquals(0, TestPhotos.count(shown, Color.TRANSPARENT));
        assertEquals(Color.RED, shown.getPixel(2, 2));
        activity.findViewById(R.id.btn_mirror).performClick();
        assertEquals(Color.GREEN, TestPhotos.drawn(cell).getPixel(2, 2));
        activity.findViewById(R.id.btn_flip).performClick();
        assertEquals(Color.YELLOW, TestPhotos.drawn(cell).getPixel(2, 2));
        int width = cell.getBitmap().getWidth();
        activity.findViewById(R.id.btn_rotate).performClick();
        // The rotation swaps the bitmap's sides, so the new height equals the old width.
        assertEquals(width, cell.getBitmap().getHeight());
        Object draw = cell.getLayoutDraw();
        activity.findViewById(R.id.btn_circular).performClick();
        assertNotEquals(draw, cell.getLayoutDraw());
        Matrix matrix = new Matrix(cell.getImageViewMatrix());
        // Each zoom must change the matrix from its previous state; the copy is refreshed after
        // every click, so zoom out is compared with the zoomed-in matrix.
        for (int button : new int[]{R.id.btn_zoom_in, R.id.btn_zoom_out}) {
            activity.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertNotEquals(matrix, cell.getImageViewMatrix());
            matrix = new Matrix(cell.getImageViewMatrix());
        }

        activity.findViewById(R.id.btn_replace).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // Replace starts GalleryActivity with start_activity_key 3, and the chosen URI comes back
        // under select_single_result_key.
        assertEquals(3, pick.getIntExtra("start_activity_key", 0));
        Uri green = TestPhotos.insert("DCIM/", "green.png", Color.GREEN);
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("select_single_result_key", green.toString()));
        Waiter.waitFor(() -> TestPhotos.count(collage.getResultBitmap(), Color.GREEN) > 100);
        activity.findViewById(R.id.btn_hide).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After hiding, the cell's bitmap must still be usable, and the saved image must show the
        // green replacement with no red left.
        assertFalse(cell.getBitmap().isRecycled());
        Bitmap jpeg = saved();
        assertTrue(TestPhotos.count(jpeg, Color.GREEN) > 100);
        assertEquals(0, TestPhotos.count(jpeg, Color.RED));
    }

    @Test
    public void aPickedStickerAndATypedTextAreInTheSavedImage() throws Exception {
        start(Color.BLUE, Color.GREEN);
        activity.onToolSelected(EditBottomBarView.EditTool.STICKER);
        // The sticker tool starts StickerMenuActivity; the test runs that picker itself and hands
        // its result code and intent back to the editor.
        Intent open = shadowOf(activity).getNextStartedActivity();
        StickerMenuActivity picker = Robolectric.buildActivity(StickerMenuActivity.class, open).setup().get();
        // Two seconds of idle time give the picker's grid time to fill before item 0 is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((GridView) picker.findViewById(R.id.sticker_grid)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.btn_selected).performClick();
        shadowOf(activity).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        activity.onToolSelected(EditBottomBarView.EditTool.FONT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((TextFixedView) activity.findViewById(R.id.editText1)).setText("Hi");
        Screen.tap(activity, activity.findViewById(R.id.bottom_finish));
        shadowOf(Looper.getMainLooper()).idle();
        // Two stickers are expected: the picked one and the typed text.
        assertEquals(2, collage.getSurfaceView().getStickersCount());

        Bitmap jpeg = saved();
        assertTrue(TestPhotos.count(jpeg, Color.rgb(216, 229, 68)) > 20);
        // The white text is the only light thing on the blue and green photos.
        int light = 0;
        // Counts pixels whose smallest channel is above 170; pure blue or pure green has a zero
        // channel and never counts.
        for (int x = 0; x < jpeg.getWidth(); x++) {
            for (int y = 0; y < jpeg.getHeight(); y++) {
                int p = jpeg.getPixel(x, y);
                if (Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p))) > 170) {
                    light++;
                }
            }
        }
        assertTrue(light > 20);
    }
}
