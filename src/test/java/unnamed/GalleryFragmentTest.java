/*
 * Drives the photo picker's GalleryFragment under Robolectric against photos put in the fake
 * MediaStore under several folders. Each test inserts photos, hosts the fragment in Host through
 * show(), and waits with Waiter until the grid has an adapter, since the list arrives through the
 * main looper. The tests then check how many photos the page shows and what a tap reports to the
 * host through onImagesSelected. The first test also opens a second page and checks that redrawing
 * its adapter leaves the shown thumbnail bitmap unrecycled and in place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import click.collagephotomaker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest {

    /** Stands where the picker screen hosts its pages. */
    public static class Host extends FragmentActivity implements MediaSelectionListener {
        /**
         * Gathers every list the fragment reports and is never cleared, so its size counts all
         * picked items across one test.
         */
        final List<SelectedMedia> picked = new ArrayList<>();

        @Override
        public void onImagesSelected(List<SelectedMedia> media) {
            picked.addAll(media);
        }
    }

    static Uri insertPhoto(String folder, String name) throws Exception {
        return TestPhotos.insert(folder, name, android.graphics.Color.GRAY);
    }

    /**
     * Reads the file path the fake store gave the photo; the tests take its parent as the folder a
     * page shows. A missing row would fail inside the cursor calls.
     */
    static String pathOf(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static GalleryFragment show(Host host, String folder) {
        // Multiple selection, photos only, nothing selected beforehand.
        MediaOptions options = new MediaOptions.Builder().canSelectMultiple(true).canSelectVideo(false)
                .selectPhotos().setSelected(new ArrayList<SelectedMedia>()).build();
        GalleryFragment fragment = GalleryFragment.newInstance(options, folder, 15, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit now, so getView() is not null when the caller looks up the grid.
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    @Test
    public void aFolderPageShowsItsOwnPhotosAndReportsTheTappedOne() throws Exception {
        Uri a = insertPhoto("DCIM/", "a.png");
        Uri b = insertPhoto("DCIM/", "b.png");
        // c.png sits in a folder nested under DCIM and e.png in DCIM2, which shares its prefix;
        // the count of 2 below expects the DCIM page to include neither.
        insertPhoto("DCIM/old/", "c.png");
        Uri e = insertPhoto("DCIM2/", "e.png");
        insertPhoto("Pictures/", "d.png");
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        GalleryFragment fragment = show(host, new File(pathOf(a)).getParent());
        GridView grid = (GridView) fragment.getView().findViewById(R.id.grid);
        // The adapter is set only once the load has been posted back, so the looper must be pumped
        // until then.
        Waiter.waitFor(() -> grid.getAdapter() != null);

        assertEquals(2, grid.getAdapter().getCount());
        // The grid's order is not fixed by the test, so the check accepts either DCIM photo and
        // then ties the pick to the tapped row by its id.
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        assertEquals(1, host.picked.size());
        Uri picked = host.picked.get(0).getUri();
        assertTrue(picked.equals(a) || picked.equals(b));
        assertEquals(grid.getAdapter().getItemId(1), ContentUris.parseId(picked));
        // The test expects 1 as the media type of a photo.
        assertEquals(1, host.picked.get(0).getMediaType());

        // A refresh of a page keeps the thumbnail it shows.
        GridView sibling = (GridView) show(host, new File(pathOf(e)).getParent()).getView().findViewById(R.id.grid);
        // The DCIM2 page holds only e.png, so one child means its single cell is laid out.
        Waiter.waitFor(() -> sibling.getAdapter() != null && sibling.getChildCount() == 1);
        ImageView thumbnail = (ImageView) sibling.getChildAt(0).findViewById(R.id.thumbnail);
        Waiter.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        ((BaseAdapter) sibling.getAdapter()).notifyDataSetChanged();
        // Runs the redraw that notifyDataSetChanged schedules before the bitmap is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isRecycled());
        assertSame(shown, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    @Test
    public void theAllPageShowsEveryPhoto() throws Exception {
        insertPhoto("DCIM/", "a.png");
        insertPhoto("Pictures/", "d.png");
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        // "all" as the folder gives the page that spans every folder, so photos from DCIM and
        // Pictures are both counted.
        GalleryFragment fragment = show(host, "all");
        GridView grid = (GridView) fragment.getView().findViewById(R.id.grid);
        Waiter.waitFor(() -> grid.getAdapter() != null);

        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(grid.getVisibility() == android.view.View.VISIBLE);
    }
}
