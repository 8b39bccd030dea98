/*
 * Robolectric tests for bitmap filtering and loading. filter turns the callback-based
 * FilterUtils.applyFilter into a blocking call by waiting on a flag the callback sets. The tests
 * check invert and gray output on a solid color, and that no filter gives an equal new bitmap
 * while a null source gives null. They also check that two concurrent BitmapLoadHelper loads each
 * reach their own callback, and that FilterBarView lays out one thumbnail per filter type and
 * reports taps by position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import click.collagephotomaker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A 20×10 bitmap of one color, so any pixel can be sampled.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private Bitmap filter(Bitmap source, GpuFilterType type) {
        // One-element arrays let the anonymous callback hand back the bitmap and a done flag; the
        // flag is kept separate because null is a valid result.
        final Bitmap[] result = new Bitmap[1];
        final boolean[] done = new boolean[1];
        FilterUtils.applyFilter(context, source, type, new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                result[0] = bitmap;
                done[0] = true;
            }
        });
        Waiter.waitFor(() -> done[0]);
        return result[0];
    }

    @Test
    public void aFilterChangesThePixelsAsItsMatrixSays() {
        Bitmap source = solid(Color.rgb(200, 50, 100));

        // Invert maps each channel c to 255 − c, so (200, 50, 100) becomes (55, 205, 155).
        Bitmap inverted = filter(source, GpuFilterType.INVERT);
        assertEquals(Color.rgb(55, 205, 155), inverted.getPixel(5, 5));
        Bitmap gray = filter(source, GpuFilterType.GRAY);
        int g = gray.getPixel(5, 5);
        // Gray output has three equal channels, and afterwards the source still holds its original
        // color.
        assertTrue(Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g));
        assertEquals(Color.rgb(200, 50, 100), source.getPixel(5, 5));
    }

    @Test
    public void noFilterGivesANewEqualBitmapAndNoSourceGivesNull() {
        Bitmap source = solid(Color.rgb(10, 120, 230));

        Bitmap result = filter(source, GpuFilterType.NOFILTER);

        // NOFILTER returns a different bitmap object with the same pixels; with a null source,
        // SEPIA still calls back, with null.
        assertNotSame(source, result);
        assertTrue(source.sameAs(result));
        assertNull(filter(null, GpuFilterType.SEPIA));
    }

    @Test
    public void twoPhotoLoadsStartedTogetherEachDeliverTheirOwnPhoto() throws Exception {
        final Bitmap[] loaded = new Bitmap[2];
        int[] colors = {Color.RED, Color.BLUE};
        // Both loads start before either is awaited. The index captured in each pass gives each
        // callback its own slot, and the colors show that neither load received the other's photo.
        for (int i = 0; i < 2; i++) {
            File file = new File(context.getFilesDir(), "load" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                solid(colors[i]).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            final int index = i;
            BitmapLoadHelper.load(context, Uri.fromFile(file), 100, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    loaded[index] = bitmap;
                }
            });
        }
        Waiter.waitFor(() -> loaded[0] != null && loaded[1] != null);

        assertEquals(Color.RED, loaded[0].getPixel(5, 5));
        assertEquals(Color.BLUE, loaded[1].getPixel(5, 5));
    }

    @Test
    public void theFilterBarShowsAThumbnailPerFilterAndReportsTheTappedOne() {
        // An editor an earlier test left open keeps its thumbnails until its bar is closed.
        FilterManager.getInstance(context).release();
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 50, 100));
        // A 300×200 source in the same color used above.
        FilterBarView bar = new FilterBarView(context, source);
        final int[] picked = {-1};
        bar.setFilterSelectListener(new FilterBarView.FilterSelectListener() {
            @Override
            public void onFilterSelected(BaseItem filterItem, String text, int totalCount, int position) {
                // Inside the callback, checks that the item at each position carries the filter
                // type of that ordinal, so list order follows GpuFilterType order.
                assertEquals(GpuFilterType.values()[position], ((FilterItem) filterItem).getFilterType());
                picked[0] = position;
            }
        });
        // Measured 2000 px wide so every filter's item is laid out as a child at once; the child
        // count then equals the number of filter types.
        bar.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 2000, 200);
        RecyclerView list = (RecyclerView) bar.findViewById(R.id.recycler_view);
        assertEquals(GpuFilterType.values().length, list.getChildCount());
        // Thumbnails fill in asynchronously, so this waits until every item's image has a
        // drawable.
        Waiter.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.list_item_image)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // The INVERT child, found by its ordinal, holds a thumbnail 125 px wide whose sampled
        // pixel is the inverted color (55, 205, 155).
        Bitmap invertThumb = ((BitmapDrawable) ((ImageView) list.getChildAt(GpuFilterType.INVERT.ordinal())
                .findViewById(R.id.list_item_image)).getDrawable()).getBitmap();
        assertEquals(125, invertThumb.getWidth());
        assertEquals(Color.rgb(55, 205, 155), invertThumb.getPixel(60, 60));

        // Tapping the third item reports position 2.
        list.getChildAt(2).performClick();

        assertEquals(2, picked[0]);
    }
}
