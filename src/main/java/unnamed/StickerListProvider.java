/*
 * Builds the sticker list for one category and serves it by position through ItemCatalog. History
 * comes from HistoryManager, DIY from files found recursively under a folder on external storage,
 * and every other category from the file names in its asset folder. Asset items get ASSERT and DIY
 * items get CACHE as both source and image source, which decides how StickerTexture later decodes
 * them.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerListProvider implements ItemCatalog {

    private List<StickerTexture> stickers;
    private Context context;

    public StickerListProvider(final Context context, final StickerCategory category) {
        this.context = context;
        // With a null category the list stays null and getCount throws; an empty history gives an
        // empty list.
        if (category != null) {
            stickers = new ArrayList<StickerTexture>();
            if (category == StickerCategory.HISTORY) {
                // The empty flag is consulted first so that no history is loaded when nothing has
                // been recorded or everything was pruned at startup.
                if (HistoryManager.getInstance(context).isHistoryEmpty()) {
                    stickers = new ArrayList<StickerTexture>();
                } else {
                    stickers = HistoryManager.getInstance(context).loadHistory();
                }
            } else if (category == StickerCategory.DIY) {
                String diyFolder = Environment.getExternalStorageDirectory().getPath()
                        + "/" + AppUtils.diyFolderName;
                traverse(new File(diyFolder), stickers);
            } else {
                try {
                    String[] nameList = context.getAssets().list(category.getPath());
                    for (String name : nameList) {
                        // An asset a.png in stickers/cute becomes a sticker named
                        // stickers/cute_a.png whose icon and image path are both
                        // stickers/cute/a.png.
                        StickerTexture sticker = createSticker(context,
                                category.getPath() + "_" + name,
                                category.getPath() + "/" + name,
                                category.getPath() + "/" + name, BaseItem.Source.ASSERT);
                        stickers.add(sticker);
                    }
                } catch (IOException e) {
                    // When the asset folder cannot be listed, the exception occurs before the
                    // loop, so the list stays empty.
                    e.printStackTrace();
                }
            }
        }
    }

    private StickerTexture createSticker(Context context, String name, String iconPath,
            String imagePath, BaseItem.Source source) {
        StickerTexture sticker = new StickerTexture();
        sticker.setContext(context);
        sticker.setName(name);
        sticker.setSource(source);
        sticker.setIconPath(iconPath);
        sticker.setImagePath(imagePath);
        sticker.setImageSource(source);
        return sticker;
    }

    /**
     * Walks directories depth-first and turns every non-empty file into a CACHE sticker named diy_
     * followed by its file name; zero-length files are deleted from disk along the way.
     */
    private void traverse(final File file, final List<StickerTexture> list) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null for a directory that cannot be read, and such a directory is
            // skipped.
            if (files != null) {
                for (File f : files) {
                    traverse(f, list);
                }
            }
        } else {
            if (file == null || file.length() == 0) {
                file.delete();
                return;
            }
            String path = file.getAbsolutePath();
            String name = "diy_" + path.substring(path.lastIndexOf("/") + 1);
            StickerTexture sticker = new StickerTexture();
            sticker.setContext(context);
            sticker.setName(name);
            sticker.setIconPath(path);
            sticker.setImagePath(path);
            sticker.setSource(BaseItem.Source.CACHE);
            sticker.setImageSource(BaseItem.Source.CACHE);
            list.add(sticker);
        }
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public BaseItem getItem(int position) {
        return stickers.get(position);
    }

}
