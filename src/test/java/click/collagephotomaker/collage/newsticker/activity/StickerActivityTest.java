/*
 * Opens StickerActivity for the fruits category, checks that its grid holds three items, picks
 * item 1 and confirms it. The test then checks the result code and the one entry left in
 * StickerCache.
 */
package click.collagephotomaker.collage.newsticker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import click.collagephotomaker.R;
import unnamed.StickerCache;
import unnamed.StickerCategory;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    @Test
    public void thePlainGridHandsBackThePickedSticker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                .putExtra("StickerTypeEnum", StickerCategory.FRUITS);
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.sticker_grid);
        assertEquals(3, grid.getAdapter().getCount());

        // Position 1 is the second item, whose image path ends in fruits_02.png.
        grid.performItemClick(null, 1, 1);
        activity.findViewById(R.id.btn_selected).performClick();

        // Confirming the pick sets result code 4097, and the cache then holds exactly one key,
        // which maps to the picked sticker's asset path.
        assertEquals(4097, shadowOf(activity).getResultCode());
        assertEquals(1, StickerCache.keyList.size());
        assertEquals("stickers/fruits/fruits_02.png", StickerCache.stickerMap.get(StickerCache.keyList.get(0)).getImagePath());
    }
}
