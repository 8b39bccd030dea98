/*
 * Exercises the magazine flow. SelectMagzineActivity lists the magazines in a staggered grid with
 * tabs that scroll it, and tapping a magazine opens GalleryActivity in mode 2. MagzineActivity
 * builds the collage from the uris it receives. The tests check the list size and tab scrolling,
 * that an empty uri list still lets the editor start, and that a saved collage shows the photo,
 * the mask colour and typed text.
 */
package click.collagephotomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.instatextview.edit.TextFixedView;
import click.collagephotomaker.view.CollageOperationView;
import unnamed.MagazineCatalog;
import unnamed.Screen;
import unnamed.TestPhotos;
import unnamed.Waiter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagzineActivityTest {

    @Test
    public void theBrowserListsTheMagazinesScrollsToATabsGroupAndOpensThePicker() {
        SelectMagzineActivity browser = Robolectric.buildActivity(SelectMagzineActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) browser.findViewById(R.id.grid_view);
        assertEquals(29, grid.getAdapter().getItemCount());
        // The view at adapter position 0 must have a real width no wider than the grid itself.
        int header = grid.findViewHolderForAdapterPosition(0).itemView.getWidth();
        assertTrue(header + " in " + grid.getWidth(), header > 0 && header <= grid.getWidth());

        ViewGroup tabs = (ViewGroup) browser.findViewById(R.id.magzine_tab);
        Screen.tap(browser, tabs.getChildAt(4));
        // Three seconds of looper time let the scroll started by the fifth tab finish. The check
        // then needs position 26 or later to be visible in either span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int[] last = ((StaggeredGridLayoutManager) grid.getLayoutManager()).findLastVisibleItemPositions(null);
        assertTrue(Math.max(last[0], last[1]) >= 26);

        // Adapter position 27 is expected to carry magazine id 26, one lower than its position.
        RecyclerView.ViewHolder item = grid.findViewHolderForAdapterPosition(27);
        item.itemView.findViewById(R.id.select_magzine_img).performClick();
        Intent picker = shadowOf(browser).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("start_activity_key", 0));
        assertEquals(26, picker.getIntExtra("select_id_key", -1));
        // The pick limit sent to the gallery is the chosen magazine's group value from
        // MagazineCatalog.
        assertEquals(MagazineCatalog.getInstance(browser).getMagazine(26).getGroup(),
                picker.getIntExtra("max_select_pic_key", 0));

        // The tabs stay tappable once the list has scrolled.
        Screen.tap(browser, tabs.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After tapping the second tab, some span must show position 9 or earlier at its top.
        int[] first = ((StaggeredGridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPositions(null);
        assertTrue(Math.min(first[0], first[1]) <= 9);
    }

    @Test
    public void openedWithAnEmptyPhotoListTheEditorStillStarts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagzineActivity.class)
                .putStringArrayListExtra("uris", new ArrayList<String>()).putExtra("magzine_id", 0);
        // The activity is driven through create, start and resume only, with magzine_id 0 and no
        // photos; the screen must not finish.
        MagzineActivity activity = Robolectric.buildActivity(MagzineActivity.class, intent).create().start().resume().get();

        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMagazineCollageIsSavedWithItsMaskOverThePhotoAndATypedText() throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(TestPhotos.insert("DCIM/", "blue.png", Color.BLUE).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagzineActivity.class)
                .putStringArrayListExtra("uris", uris).putExtra("magzine_id", 0);
        MagzineActivity activity = Robolectric.buildActivity(MagzineActivity.class, intent).setup().get();
        CollageOperationView collage = (CollageOperationView) activity.findViewById(R.id.collage_operation);
        // Waits for the first cell's bitmap to load, then gives delayed layout work 500 ms before
        // reading the drawn cell.
        Waiter.waitFor(() -> collage.getPuzzle().getImageLayouts().get(0).getBitmap() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The photo covers its cell.
        assertEquals(0, TestPhotos.count(TestPhotos.drawn(collage.getPuzzle().getImageLayouts().get(0)),
                Color.TRANSPARENT));

        // The font button opens the text editor. Typing Hello and tapping bottom_finish must add
        // exactly one sticker to the collage surface.
        Screen.tap(activity, activity.findViewById(R.id.btn_font));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((TextFixedView) activity.findViewById(R.id.editText1)).setText("Hello");
        Screen.tap(activity, activity.findViewById(R.id.bottom_finish));
        assertEquals(1, collage.getSurfaceView().getStickersCount());

        activity.findViewById(R.id.btn_share).performClick();
        // Share saves the collage, and TestPhotos.savedCollage reads the saved JPEG back. The
        // checks use pixel-count thresholds, not exact totals, for the blue photo and the
        // rgb(216,86,86) colour.
        Bitmap jpeg = TestPhotos.savedCollage(activity);
        assertTrue(TestPhotos.count(jpeg, Color.BLUE) > 100);
        assertTrue(TestPhotos.count(jpeg, Color.rgb(216, 86, 86)) > 100);
        // The white text is the only white on the page.
        assertTrue(TestPhotos.count(jpeg, Color.WHITE) > 20);
    }
}
