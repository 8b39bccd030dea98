/*
 * Tests GalleryActivity's picking flow under Robolectric against three generated photos that
 * TestPhotos inserts under DCIM/. The start_activity_key extra selects the mode: 1 leads to
 * TemplateCollageActivity, 2 to MagzineActivity, 4 to ScrapBookActivity, and 3 goes back to the
 * caller with one uri. Picks are item clicks on the grid of the first tab, and camera shots are
 * simulated by feeding a result back for the capture intent. The selected count is read from
 * gallery_num.
 */
package click.collagephotomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import click.collagephotomaker.R;
import unnamed.SelectedMedia;
import unnamed.TestPhotos;
import unnamed.Waiter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    private final ArrayList<Uri> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Each photo gets a different red component, rgb(0,90,200), rgb(40,90,200) and
            // rgb(80,90,200), so the three files differ.
            photos.add(TestPhotos.insert("DCIM/", "p" + i + ".png", Color.rgb(40 * i, 90, 200)));
        }
    }

    private static GalleryActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtras(extras);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** Taps photos on the "all" page, the first tab. */
    private static void pick(GalleryActivity activity, int... positions) {
        // Polls until the grid exists and has an adapter, because clicks need the adapter's item
        // ids.
        Waiter.waitFor(() -> grid(activity) != null && grid(activity).getAdapter() != null);
        GridView grid = grid(activity);
        for (int position : positions) {
            // Clicks go through performItemClick with no child view, only the position and the
            // adapter's id. The looper then advances 300 ms so the count and strip update.
            grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static GridView grid(GalleryActivity activity) {
        return (GridView) activity.findViewById(R.id.grid);
    }

    @Test
    public void pickedAndCapturedPhotosAreCountedAndNextOpensTheGridEditor() {
        GalleryActivity activity = open(new Intent().putExtra("start_activity_key", 1));
        View next = activity.findViewById(R.id.gallery_next);
        TextView count = (TextView) activity.findViewById(R.id.gallery_num);
        pick(activity, 0, 2);
        assertEquals("2", count.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());

        // The camera permission is granted before the tap, so the button starts the capture intent
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_gallery_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An OK result with an empty data intent stands for a finished shot. The test expects the
        // uri in the capture intent's EXTRA_OUTPUT to become the third pick.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("3", count.getText().toString());

        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.gallery_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the first strip entry removes photo 0, leaving photo 2 and the camera shot,
        // which is why the shot is expected at index 1 of uris below.
        strip.getChildAt(0).findViewById(R.id.item_delete).performClick();
        assertEquals("2", count.getText().toString());

        next.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateCollageActivity.class.getName(), editor.getComponent().getClassName());
        // The grid editor's count key is image_Number, while the scrapbook's below is
        // image_number; the keys differ in case.
        assertEquals(2, editor.getIntExtra("image_Number", 0));
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                editor.getStringArrayListExtra("uris").get(1));

        // gallery_delete clears every pick, bringing the count to 0 and hiding next.
        activity.findViewById(R.id.gallery_delete).performClick();
        assertEquals("0", count.getText().toString());
        assertEquals(View.GONE, next.getVisibility());
    }

    @Test
    public void theOtherModesLeadToTheMagazineTheScrapbookOrBackWithOnePhoto() {
        // Mode 2 with magazine 5 and a limit of 2: three taps leave only two picks, and next
        // passes the id on as magzine_id and closes the gallery.
        GalleryActivity magazine = open(new Intent().putExtra("start_activity_key", 2)
                .putExtra("select_id_key", 5).putExtra("max_select_pic_key", 2));
        pick(magazine, 0, 1, 2);
        assertEquals("2", ((TextView) magazine.findViewById(R.id.gallery_num)).getText().toString());
        magazine.findViewById(R.id.gallery_next).performClick();
        Intent editor = shadowOf(magazine).getNextStartedActivity();
        assertEquals(MagzineActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(5, editor.getIntExtra("magzine_id", 0));
        assertEquals(2, editor.getStringArrayListExtra("uris").size());
        assertTrue(magazine.isFinishing());

        GalleryActivity scrap = open(new Intent().putExtra("start_activity_key", 4));
        pick(scrap, 1);
        scrap.findViewById(R.id.gallery_next).performClick();
        editor = shadowOf(scrap).getNextStartedActivity();
        assertEquals(ScrapBookActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("image_number", 0));

        // In mode 3 the first pick ends the screen at once, returning that photo's uri under
        // select_single_result_key.
        GalleryActivity single = open(new Intent().putExtra("start_activity_key", 3));
        pick(single, 2);
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        String picked = shadowOf(single).getResultIntent().getStringExtra("select_single_result_key");
        assertTrue(photos.contains(Uri.parse(picked)));

        // In mode 3 a camera shot also returns at once, with the capture output uri as the result.
        GalleryActivity shot = open(new Intent().putExtra("start_activity_key", 3));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shot.findViewById(R.id.btn_gallery_camera).performClick();
        Intent camera = shadowOf(shot).getNextStartedActivity();
        shadowOf(shot).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(shot.isFinishing());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                shadowOf(shot).getResultIntent().getStringExtra("select_single_result_key"));
    }

    @Test
    public void aBatchOfPicksIsShownWholeInTheStrip() {
        GalleryActivity activity = open(new Intent().putExtra("start_activity_key", 4));
        ArrayList<SelectedMedia> batch = new ArrayList<>();
        for (Uri photo : photos) {
            batch.add(new SelectedMedia(1, photo));
        }
        // Hands all three photos over in one call, each as type 1; the strip must then hold a
        // child view for every one of them.
        activity.onImagesSelected(batch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.gallery_recycler_view);
        assertEquals("3", ((TextView) activity.findViewById(R.id.gallery_num)).getText().toString());
        assertEquals(3, strip.getChildCount());
    }
}
