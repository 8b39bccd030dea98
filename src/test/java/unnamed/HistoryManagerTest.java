/*
 * Checks that the sticker history keeps used stickers across a save and a fresh load.
 * HistoryReset.reload drops the HistoryManager singleton, so the next load reads the saved copy
 * rather than memory. fileSticker builds a sticker backed by a real file in the app's files
 * folder, with both sources set to CACHE. The first test uses one file twice, one once and one
 * that is deleted after the save, and expects only the two live files back, the more used first,
 * each name prefixed with "history_". The second test expects that prefix on a short name without
 * any save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    private static StickerTexture fileSticker(Context context, File file) {
        StickerTexture sticker = new StickerTexture();
        sticker.setContext(context);
        // The loaded name is expected to be "history_" followed by this name.
        sticker.setName("stickers/diy_" + file.getName());
        sticker.setIconPath(file.getPath());
        sticker.setImagePath(file.getPath());
        sticker.setSource(BaseItem.Source.CACHE);
        sticker.setImageSource(BaseItem.Source.CACHE);
        return sticker;
    }

    @Test
    public void usedStickersSurviveASaveAndALoadMostUsedFirstAndDeletedFilesAreDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File once = new File(context.getFilesDir(), "once.png");
        File twice = new File(context.getFilesDir(), "twice.png");
        File gone = new File(context.getFilesDir(), "gone.png");
        for (File f : new File[]{once, twice, gone}) {
            assertTrue(f.createNewFile());
        }
        // Starts from what is saved, which here is nothing, so the history is empty and the
        // HISTORY list provider shows no items.
        HistoryManager history = HistoryReset.reload(context);
        assertTrue(history.isHistoryEmpty());
        assertEquals(0, new StickerListProvider(context, StickerCategory.HISTORY).getCount());
        history.addToHistory(fileSticker(context, once));
        history.addToHistory(fileSticker(context, twice));
        history.addToHistory(fileSticker(context, twice));
        history.addToHistory(fileSticker(context, gone));
        history.saveHistory();
        // Deleted only after the save, so its entry is stored but its file is gone when the
        // history is loaded.
        assertTrue(gone.delete());

        List<StickerTexture> loaded = HistoryReset.reload(context).loadHistory();

        assertEquals(2, loaded.size());
        // twice.png was added two times against once for once.png, so it comes first.
        assertEquals("history_stickers/diy_twice.png", loaded.get(0).getName());
        assertEquals(twice.getPath(), loaded.get(0).getImagePath());
        assertEquals(BaseItem.Source.CACHE, loaded.get(0).getImageSource());
        assertEquals("history_stickers/diy_once.png", loaded.get(1).getName());
    }

    @Test
    public void aStickerWithAShortNameIsRecordedToo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "a.png");
        assertTrue(file.createNewFile());
        HistoryManager history = HistoryReset.reload(context);
        StickerTexture sticker = fileSticker(context, file);
        sticker.setName("a.png");

        history.addToHistory(sticker);

        // Reads the same instance with nothing saved, so the sticker just added is returned from
        // memory.
        assertEquals("history_a.png", history.loadHistory().get(0).getName());
    }
}
