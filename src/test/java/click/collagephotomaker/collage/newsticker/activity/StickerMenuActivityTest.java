/*
 * Robolectric tests drive the sticker picker activity from start to finish. start builds it from
 * an intent carrying the category, sticker index and remove flag, then idles the main looper so
 * delayed posts have run. The tests click grid cells and buttons, then read the activity's result
 * together with the static StickerCache key list and map that the picker fills. One test reaches
 * the HISTORY row through the sliding drawer. The DIY test chains the picker into CutoutActivity
 * through the image-pick result, then restarts the picker to delete the saved cut. Native graphics
 * mode gives real decoding, drawing and pixels.
 */
package click.collagephotomaker.collage.newsticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import click.collagephotomaker.R;
import unnamed.AppUtils;
import unnamed.BannerItem;
import unnamed.BaseItem;
import unnamed.HistoryManager;
import unnamed.HistoryReset;
import unnamed.StickerCache;
import unnamed.StickerCategory;
import unnamed.StickerTexture;
import unnamed.Waiter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerMenuActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test with the application context; the history test below adds its own
     * entry on top of whatever this reload leaves.
     */
    @Before
    public void freshHistory() throws Exception {
        HistoryReset.reload(context);
    }

    /**
     * Sets up the activity with the three extras it reads, then advances two seconds of fake time
     * so work posted with delays up to that long has run before any view is inspected.
     */
    private StickerMenuActivity start(StickerCategory category, int index, boolean remove) {
        Intent intent = new Intent(context, StickerMenuActivity.class)
                .putExtra("StickerTypeEnum", category).putExtra("stickerIndex", index).putExtra("remove", remove);
        StickerMenuActivity activity = Robolectric.buildActivity(StickerMenuActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** The drawer slides as it is drawn: draws frames while time passes. */
    private static void animate(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // One frame bitmap, reused for every draw and sized to the decor view; the decor must
        // already be laid out, since createBitmap throws on a zero width or height.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 40 steps of 50 ms advance two seconds in all, with a draw after each step, so the
        // drawer's slide moves on frame by frame.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
        }
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.sticker_grid);
    }

    @Test
    public void twoPickedStickersAreHandedBackThroughTheCacheWithTheCategory() {
        StickerMenuActivity activity = start(StickerCategory.CUTE, 0, false);
        GridView grid = grid(activity);
        // The grid for CUTE, opened at index 0, holds three stickers.
        assertEquals(3, grid.getAdapter().getCount());

        // Picks the first and third cells; with a null view, performItemClick still hands the
        // position and id to the grid's item-click listener.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        activity.findViewById(R.id.btn_selected).performClick();

        assertTrue(activity.isFinishing());
        // The result code must be 4098, and the result intent carries the category back; the
        // picked stickers themselves are read from the static StickerCache.
        assertEquals(4098, shadowOf(activity).getResultCode());
        assertEquals(StickerCategory.CUTE, shadowOf(activity).getResultIntent().getSerializableExtra("StickerTypeEnum"));
        // Two picks give two keys, and the first key maps to cute_01, the first cell, with a
        // decoded bitmap of non-zero width.
        assertEquals(2, StickerCache.keyList.size());
        StickerTexture first = StickerCache.stickerMap.get(StickerCache.keyList.get(0));
        assertEquals("stickers/cute/cute_01.png", first.getImagePath());
        assertTrue(first.getBitmap().getWidth() > 0);
    }

    @Test
    public void afterAStickerIsUsedTheHistoryComesFirstAndListsIt() {
        // A history entry is built by hand from the love stickers, so it cannot be confused with
        // the CUTE stickers the picker opens on.
        StickerTexture used = new StickerTexture();
        used.setContext(context);
        used.setName("stickers/love_love_02.png");
        used.setIconPath("stickers/love/love_02.png");
        used.setImagePath("stickers/love/love_02.png");
        used.setSource(BaseItem.Source.ASSERT);
        used.setImageSource(BaseItem.Source.ASSERT);
        HistoryManager.getInstance(context).addToHistory(used);

        // Even when opened on CUTE at index 1, the menu's first child is tagged HISTORY and its
        // second CUTE, each row carrying its BannerItem as the tag.
        StickerMenuActivity activity = start(StickerCategory.CUTE, 1, false);
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.menu_list);
        View first = menu.getChildAt(0);
        assertEquals(StickerCategory.HISTORY, ((BannerItem) first.getTag()).getCategory());
        assertEquals(StickerCategory.CUTE, ((BannerItem) menu.getChildAt(1).getTag()).getCategory());

        // Opens the drawer and runs its slide before tapping the HISTORY row, then runs the slide
        // again before reading the grid.
        activity.findViewById(R.id.btn_open_menu).performClick();
        animate(activity);
        first.performClick();
        animate(activity);

        GridView grid = grid(activity);
        // The grid now holds only the one history entry, the love sticker added above, and no
        // longer the CUTE stickers.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("stickers/love/love_02.png", ((StickerTexture) grid.getAdapter().getItem(0)).getImagePath());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and the last argument is the meta state; the
        // event goes to the view itself, so x and y are in that view's coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void withRemoveADiyCutIsSavedListedAndCanBeDeleted() throws Exception {
        // A 200×200 solid green PNG in the files dir is the photo that the pick result returns.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File file = new File(context.getFilesDir(), "diy.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With the DIY category and remove set, the picker shows the add-DIY button.
        StickerMenuActivity picker = start(StickerCategory.DIY, 0, true);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btn_add_diy).getVisibility());

        // Add fires an ACTION_PICK intent; answering it with RESULT_OK and the file's uri makes
        // the picker start the cutout screen with the next intent.
        picker.findViewById(R.id.btn_add_diy).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent cutIntent = shadowOf(picker).getNextStartedActivity();
        // CutoutActivity is built from that intent; the wait lasts until its edit image has a
        // drawable, and the extra 400 ms idle lets posted work finish.
        CutoutActivity cut = Robolectric.buildActivity(CutoutActivity.class, cutIntent).setup().get();
        ImageView edit = (ImageView) cut.findViewById(R.id.img_edit);
        Waiter.waitFor(() -> edit.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View cutoutView = cut.findViewById(R.id.cutout_view);
        // Traces a closed triangle: right 120 px from (100,100) to (220,100), then down-left to
        // (160,220), then up-left back to (100,100), and lifts near the start at (102,102).
        touch(cutoutView, MotionEvent.ACTION_DOWN, 100, 100);
        for (int i = 1; i <= 10; i++) {
            touch(cutoutView, MotionEvent.ACTION_MOVE, 100 + 12 * i, 100);
        }
        for (int i = 1; i <= 10; i++) {
            touch(cutoutView, MotionEvent.ACTION_MOVE, 220 - 6 * i, 100 + 12 * i);
        }
        for (int i = 1; i <= 10; i++) {
            touch(cutoutView, MotionEvent.ACTION_MOVE, 160 - 6 * i, 220 - 12 * i);
        }
        touch(cutoutView, MotionEvent.ACTION_UP, 102, 102);
        // Cutting finishes CutoutActivity with code 4097, and by then the first StickerCache key
        // points to a non-empty PNG saved in the DIY folder under external storage.
        cut.findViewById(R.id.btn_cutout).performClick();
        Waiter.waitFor(() -> cut.isFinishing());
        assertEquals(4097, shadowOf(cut).getResultCode());
        String key = StickerCache.keyList.get(0);
        File saved = new File(StickerCache.stickerMap.get(key).getImagePath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppUtils.diyFolderName), saved.getParentFile());
        assertTrue(saved.length() > 0);
        // Hands the cutout's result back to the picker, which then sets its own result code, 4098.
        shadowOf(picker).receiveResult(cutIntent, 4097, shadowOf(cut).getResultIntent());
        assertEquals(4098, shadowOf(picker).getResultCode());

        // A fresh picker on DIY lists the one saved cut.
        StickerMenuActivity again = start(StickerCategory.DIY, 0, true);
        GridView grid = grid(again);
        assertEquals(1, grid.getAdapter().getCount());
        // The delete button puts the cells in delete mode; after idling, the first cell's delete
        // badge is visible, and tapping it removes both the file on disk and the adapter item.
        again.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.item_delete).getVisibility());
        cell.findViewById(R.id.item_delete).performClick();

        assertFalse(saved.exists());
        assertEquals(0, grid.getAdapter().getCount());
    }
}
