/*
 * Serves a fixed catalog of fifteen text textures through a lazily created single instance. The
 * constructor builds one item per asset image path, and getCount and getItem expose the items by
 * list position. Each item carries the context from the instance's creation and is marked with the
 * ASSERT source.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TextureProvider  implements ItemCatalog {

    /**
     * Created by the first getInstance call and reused for every later call.
     */
    private static TextureProvider instance;
    private Context context;

    private List<TextureItem> textures = new ArrayList<>();

    private TextureProvider(Context context) {
        this.context = context;

        // List order defines positions for getItem, so inserting or reordering entries shifts
        // every position after it.
        textures.add(createTexture("tt_1", "text/text_texture/01.jpg"));
        textures.add(createTexture("tt_2", "text/text_texture/02.jpg"));
        textures.add(createTexture("tt_3", "text/text_texture/03.jpg"));
        textures.add(createTexture("tt_4", "text/text_texture/04.jpg"));
        textures.add(createTexture("tt_5", "text/text_texture/05.jpg"));
        textures.add(createTexture("tt_6", "text/text_texture/06.jpg"));
        textures.add(createTexture("tt_7", "text/text_texture/07.jpg"));
        textures.add(createTexture("tt_8", "text/text_texture/text_01.jpg"));
        textures.add(createTexture("tt_9", "text/text_texture/text_02.jpg"));
        textures.add(createTexture("tt_10", "text/text_texture/text_03.jpg"));
        textures.add(createTexture("tt_11", "text/text_texture/text_04.jpg"));
        textures.add(createTexture("tt_12", "text/text_texture/text_05.jpg"));
        textures.add(createTexture("tt_13", "text/text_texture/text_06.jpg"));
        textures.add(createTexture("tt_14", "text/text_texture/text_07.jpg"));
        textures.add(createTexture("tt_15", "text/text_texture/text_08.jpg"));
    }


    /**
     * Only the first call's context is used; later context arguments are ignored once the instance
     * exists.
     */
    public static TextureProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TextureProvider(context);
        }

        return instance;
    }

    @Override
    public int getCount() {
        return textures.size();
    }

    protected TextureItem createTexture(String id, String name) {
        TextureItem item = new TextureItem();
        item.setContext(context);
        // The asset path is stored as the item's icon path.
        item.setIconPath(name);
        item.setSource(BaseItem.Source.ASSERT);
        return item;
    }

    @Override
    public BaseItem getItem(int position) {
        // position must run from 0 to getCount() - 1, or List.get throws
        // IndexOutOfBoundsException.
        return textures.get(position);
    }
}
