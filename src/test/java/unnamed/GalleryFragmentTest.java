package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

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
        final List<SelectedMedia> picked = new ArrayList<>();

        @Override
        public void onImagesSelected(List<SelectedMedia> media) {
            picked.addAll(media);
        }
    }

    static Uri insertPhoto(String folder, String name) throws Exception {
        return TestPhotos.insert(folder, name, android.graphics.Color.GRAY);
    }

    static String pathOf(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static GalleryFragment show(Host host, String folder) {
        MediaOptions options = new MediaOptions.Builder().canSelectMultiple(true).canSelectVideo(false)
                .selectPhotos().setSelected(new ArrayList<SelectedMedia>()).build();
        GalleryFragment fragment = GalleryFragment.newInstance(options, folder, 15, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    @Test
    public void aFolderPageShowsItsOwnPhotosAndReportsTheTappedOne() throws Exception {
        Uri a = insertPhoto("DCIM/", "a.png");
        Uri b = insertPhoto("DCIM/", "b.png");
        insertPhoto("DCIM/old/", "c.png");
        insertPhoto("Pictures/", "d.png");
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        GalleryFragment fragment = show(host, new File(pathOf(a)).getParent());
        GridView grid = (GridView) fragment.getView().findViewById(R.id.grid);
        Waiter.waitFor(() -> grid.getAdapter() != null);

        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        assertEquals(1, host.picked.size());
        Uri picked = host.picked.get(0).getUri();
        assertTrue(picked.equals(a) || picked.equals(b));
        assertEquals(grid.getAdapter().getItemId(1), ContentUris.parseId(picked));
        assertEquals(1, host.picked.get(0).getMediaType());
    }

    @Test
    public void theAllPageShowsEveryPhoto() throws Exception {
        insertPhoto("DCIM/", "a.png");
        insertPhoto("Pictures/", "d.png");
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        GalleryFragment fragment = show(host, "all");
        GridView grid = (GridView) fragment.getView().findViewById(R.id.grid);
        Waiter.waitFor(() -> grid.getAdapter() != null);

        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(grid.getVisibility() == android.view.View.VISIBLE);
    }
}
