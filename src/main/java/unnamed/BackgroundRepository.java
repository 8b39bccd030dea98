/*
 * A single catalog of bundled backgrounds, built once in the constructor. Each entry is created by
 * a factory method that picks a subclass from its kind. The constructor then copies entries from
 * the master list into per-kind lists in their original order. Callers can address entries either
 * by position in the master list (`getCount`, `getItem`) or by kind and position within that kind
 * (`countOf`, `itemAt`, `indexOfItem`). They can also look entries up by id, get the last texture,
 * or draw a random entry. The lists are only written during construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BackgroundRepository implements ItemCatalog {
    /**
     * Created lazily by `getInstance`. There is no locking, so two threads making the first call
     * at the same time could each build a catalog.
     */
    private static BackgroundRepository instance;
    /**
     * The context from the first `getInstance` call, handed to every item built here so it can
     * reach resources.
     */
    private Context context;
    private List<BaseItem> allItems;
    /**
     * Holds both solid-color entries and image-backed entries whose kind is COLOR. For example, C1
     * and C6 sit next to each other here.
     */
    private List<BaseItem> colorItems;
    private List<BaseItem> imageItems;
    private List<BaseItem> loveItems;
    private List<BaseItem> mouthItems;
    private List<BaseItem> kimoItems;
    private List<BaseItem> rushItems;
    private List<BaseItem> textureItems;
    private List<BaseItem> tileItems;
    private List<BaseItem> triangleItems;
    private List<BaseItem> watercolorItems;

    /**
     * Only the first caller's context is used. On later calls the argument is ignored and the
     * existing catalog is returned.
     */
    public static BackgroundRepository getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundRepository(context);
        }

        return instance;
    }

    /**
     * Insertion order matters. Master-list indices, per-kind indices and the range used by
     * `randomItem` all follow the order of these `add` calls.
     */
    private BackgroundRepository(Context context) {
        colorItems = new ArrayList<BaseItem>();
        imageItems = new ArrayList<BaseItem>();
        loveItems = new ArrayList<BaseItem>();
        kimoItems = new ArrayList<BaseItem>();
        mouthItems = new ArrayList<BaseItem>();
        allItems = new ArrayList<BaseItem>();
        rushItems = new ArrayList<BaseItem>();
        textureItems = new ArrayList<BaseItem>();
        tileItems = new ArrayList<BaseItem>();
        triangleItems = new ArrayList<BaseItem>();
        watercolorItems = new ArrayList<BaseItem>();
        this.context = context;
        // Index 0 of the master list; `randomItem` never picks it. This entry is IMAGE, so it is
        // also the only entry that lands in `imageItems`.
        allItems.add(buildSimpleItem("bg_blur", "backgrounds/icon/blur.png", "", BackgroundKind.IMAGE));
        // Plain colors go through `buildTypedItem`, which gives a `SolidBitmapSource` with no
        // asset paths and its kind set to COLOR.
        allItems.add(buildTypedItem("C1", "C1", Color.WHITE, BackgroundKind.COLOR));
        allItems.add(buildTypedItem("C2", "C2", Color.parseColor("#373737"), BackgroundKind.COLOR));
        allItems.add(buildTypedItem("C3", "C3", Color.parseColor("#4285f4"), BackgroundKind.COLOR));
        allItems.add(buildTypedItem("C4", "C4", Color.parseColor("#FF4081"), BackgroundKind.COLOR));
        allItems.add(buildTypedItem("C5", "C5", Color.parseColor("#f8e71c"), BackgroundKind.COLOR));
        // From here on, COLOR entries are image-backed and built by `buildItem`'s default branch.
        // Their id and title differ: for example, id C16 has title C7. `findByName` matches only
        // the id.
        allItems.add(buildItem("C6", "C6", "backgrounds/icon/img_bg_4.jpg", "backgrounds/icon/img_bg_4.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C16", "C7", "backgrounds/icon/img_bg_11.jpg", "backgrounds/icon/img_bg_11.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C17", "C8", "backgrounds/icon/img_bg_12.jpg", "backgrounds/icon/img_bg_12.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C18", "C9", "backgrounds/icon/img_bg_13.jpg", "backgrounds/icon/img_bg_13.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C19", "C10", "backgrounds/icon/img_bg_14.jpg", "backgrounds/icon/img_bg_14.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C20", "C11", "backgrounds/icon/img_bg_15.jpg", "backgrounds/icon/img_bg_15.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C21", "C12", "backgrounds/icon/img_bg_16.jpg", "backgrounds/icon/img_bg_16.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C7", "C13", "backgrounds/icon/img_bg_5.jpg", "backgrounds/icon/img_bg_5.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C8", "C14", "backgrounds/icon/img_bg_6.jpg", "backgrounds/icon/img_bg_6.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C9", "C15", "backgrounds/icon/img_bg_7.jpg", "backgrounds/icon/img_bg_7.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C10", "C16", "backgrounds/icon/img_bg_8.jpg", "backgrounds/icon/img_bg_8.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C11", "C17", "backgrounds/icon/img_bg_9.jpg", "backgrounds/icon/img_bg_9.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C12", "C18", "backgrounds/icon/img_bg_1.jpg", "backgrounds/icon/img_bg_1.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C13", "C19", "backgrounds/icon/img_bg_2.jpg", "backgrounds/icon/img_bg_2.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C14", "C20", "backgrounds/icon/img_bg_3.jpg", "backgrounds/icon/img_bg_3.jpg", BackgroundKind.COLOR));
        allItems.add(buildItem("C15", "C21", "backgrounds/icon/img_bg_10.jpg", "backgrounds/icon/img_bg_10.jpg", BackgroundKind.COLOR));
        // LOVE entries are built as `TallTiledBackground` by `buildItem`, and their title stays
        // null.
        allItems.add(buildSimpleItem("L1", "backgrounds/love/icon/img_bg_01.jpg", "backgrounds/love/icon/img_bg_01.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L2", "backgrounds/love/icon/img_bg_02.jpg", "backgrounds/love/icon/img_bg_02.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L3", "backgrounds/love/icon/img_bg_03.jpg", "backgrounds/love/icon/img_bg_03.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L4", "backgrounds/love/icon/img_bg_04.jpg", "backgrounds/love/icon/img_bg_04.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L5", "backgrounds/love/icon/img_bg_05.jpg", "backgrounds/love/icon/img_bg_05.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L6", "backgrounds/love/icon/img_bg_06.jpg", "backgrounds/love/icon/img_bg_06.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L7", "backgrounds/love/icon/img_bg_07.jpg", "backgrounds/love/icon/img_bg_07.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L8", "backgrounds/love/icon/img_bg_08.jpg", "backgrounds/love/icon/img_bg_08.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L9", "backgrounds/love/icon/img_bg_09.jpg", "backgrounds/love/icon/img_bg_09.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L10", "backgrounds/love/icon/img_bg_10.jpg", "backgrounds/love/icon/img_bg_10.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L11", "backgrounds/love/icon/img_bg_11.jpg", "backgrounds/love/icon/img_bg_11.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L12", "backgrounds/love/icon/img_bg_12.jpg", "backgrounds/love/icon/img_bg_12.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("L13", "backgrounds/love/icon/img_bg_13.jpg", "backgrounds/love/icon/img_bg_13.jpg", BackgroundKind.LOVE));
        allItems.add(buildSimpleItem("T1", "backgrounds/texture/icon/texture_icon_01.jpg", "backgrounds/texture/icon/texture_icon_01.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T2", "backgrounds/texture/icon/texture_icon_02.jpg", "backgrounds/texture/icon/texture_icon_02.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T3", "backgrounds/texture/icon/texture_icon_03.jpg", "backgrounds/texture/icon/texture_icon_03.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T4", "backgrounds/texture/icon/texture_icon_04.jpg", "backgrounds/texture/icon/texture_icon_04.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T5", "backgrounds/texture/icon/texture_icon_05.jpg", "backgrounds/texture/icon/texture_icon_05.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T6", "backgrounds/texture/icon/texture_icon_06.jpg", "backgrounds/texture/icon/texture_icon_06.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T7", "backgrounds/texture/icon/texture_icon_07.jpg", "backgrounds/texture/icon/texture_icon_07.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T8", "backgrounds/texture/icon/texture_icon_08.jpg", "backgrounds/texture/icon/texture_icon_08.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T9", "backgrounds/texture/icon/texture_icon_09.jpg", "backgrounds/texture/icon/texture_icon_09.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T10", "backgrounds/texture/icon/texture_icon_10.jpg", "backgrounds/texture/icon/texture_icon_10.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("T11", "backgrounds/texture/icon/texture_icon_11.jpg", "backgrounds/texture/icon/texture_icon_11.jpg", BackgroundKind.TEXTURE));
        allItems.add(buildSimpleItem("K1", "backgrounds/kimo/icon/halloween_icon_01.png", "backgrounds/kimo/icon/halloween_icon_01.png", BackgroundKind.KIMO));
        allItems.add(buildSimpleItem("K2", "backgrounds/kimo/icon/halloween_icon_02.png", "backgrounds/kimo/icon/halloween_icon_02.png", BackgroundKind.KIMO));
        allItems.add(buildSimpleItem("K3", "backgrounds/kimo/icon/halloween_icon_03.png", "backgrounds/kimo/icon/halloween_icon_03.png", BackgroundKind.KIMO));
        allItems.add(buildSimpleItem("K4", "backgrounds/kimo/icon/halloween_icon_04.png", "backgrounds/kimo/icon/halloween_icon_04.png", BackgroundKind.KIMO));
        allItems.add(buildSimpleItem("K5", "backgrounds/kimo/icon/halloween_icon_05.png", "backgrounds/kimo/icon/halloween_icon_05.png", BackgroundKind.KIMO));
        allItems.add(buildSimpleItem("K6", "backgrounds/kimo/icon/halloween_icon_06.jpg", "backgrounds/kimo/icon/halloween_icon_06.jpg", BackgroundKind.KIMO));
        allItems.add(buildSimpleItem("K7", "backgrounds/kimo/icon/halloween_icon_07.jpg", "backgrounds/kimo/icon/halloween_icon_07.jpg", BackgroundKind.KIMO));
        allItems.add(buildSimpleItem("K8", "backgrounds/kimo/icon/halloween_icon_08.jpg", "backgrounds/kimo/icon/halloween_icon_08.jpg", BackgroundKind.KIMO));
        allItems.add(buildSimpleItem("K9", "backgrounds/kimo/icon/halloween_icon_09.jpg", "backgrounds/kimo/icon/halloween_icon_09.jpg", BackgroundKind.KIMO));
        // The triangle ids T1–T8 repeat the texture ids. `findByName("T1")` therefore returns the
        // texture entry, because it comes first in the master list.
        allItems.add(buildSimpleItem("T1", "backgrounds/triangle/icon/img_bg_01.jpg", "backgrounds/triangle/icon/img_bg_01.jpg", BackgroundKind.TRIANGLE));
        allItems.add(buildSimpleItem("T2", "backgrounds/triangle/icon/img_bg_02.jpg", "backgrounds/triangle/icon/img_bg_02.jpg", BackgroundKind.TRIANGLE));
        allItems.add(buildSimpleItem("T3", "backgrounds/triangle/icon/img_bg_03.jpg", "backgrounds/triangle/icon/img_bg_03.jpg", BackgroundKind.TRIANGLE));
        allItems.add(buildSimpleItem("T4", "backgrounds/triangle/icon/img_bg_04.jpg", "backgrounds/triangle/icon/img_bg_04.jpg", BackgroundKind.TRIANGLE));
        allItems.add(buildSimpleItem("T5", "backgrounds/triangle/icon/img_bg_05.jpg", "backgrounds/triangle/icon/img_bg_05.jpg", BackgroundKind.TRIANGLE));
        allItems.add(buildSimpleItem("T6", "backgrounds/triangle/icon/img_bg_06.jpg", "backgrounds/triangle/icon/img_bg_06.jpg", BackgroundKind.TRIANGLE));
        allItems.add(buildSimpleItem("T7", "backgrounds/triangle/icon/img_bg_07.jpg", "backgrounds/triangle/icon/img_bg_07.jpg", BackgroundKind.TRIANGLE));
        allItems.add(buildSimpleItem("T8", "backgrounds/triangle/icon/img_bg_08.jpg", "backgrounds/triangle/icon/img_bg_08.jpg", BackgroundKind.TRIANGLE));

        // Each pass scans the whole master list and keeps only `BackgroundItem` instances of one
        // kind. Each entry has exactly one kind, so it appears in at most one per-kind list. No
        // pass fills the TILE, WATERCOLOR, RUSH or MOUTH lists.
        for (BaseItem item : this.allItems) {
            if (item instanceof BackgroundItem) {
                BackgroundItem background = (BackgroundItem) item;
                if (background.getType() == BackgroundKind.COLOR) {
                    this.colorItems.add(background);
                }
            }
        }
        for (BaseItem item : this.allItems) {
            if (item instanceof BackgroundItem) {
                BackgroundItem background = (BackgroundItem) item;
                if (background.getType() == BackgroundKind.IMAGE) {
                    this.imageItems.add(background);
                }
            }
        }
        for (BaseItem item : this.allItems) {
            if (item instanceof BackgroundItem) {
                BackgroundItem background = (BackgroundItem) item;
                if (background.getType() == BackgroundKind.TEXTURE) {
                    this.textureItems.add(background);
                }
            }
        }
        for (BaseItem item : this.allItems) {
            if (item instanceof BackgroundItem) {
                BackgroundItem background = (BackgroundItem) item;
                if (background.getType() == BackgroundKind.LOVE) {
                    this.loveItems.add(background);
                }
            }
        }
        for (BaseItem item : this.allItems) {
            if (item instanceof BackgroundItem) {
                BackgroundItem background = (BackgroundItem) item;
                if (background.getType() == BackgroundKind.KIMO) {
                    this.kimoItems.add(background);
                }
            }
        }
        for (BaseItem item : this.allItems) {
            if (item instanceof BackgroundItem) {
                BackgroundItem background = (BackgroundItem) item;
                if (background.getType() == BackgroundKind.TRIANGLE) {
                    this.triangleItems.add(background);
                }
            }
        }
    }

    /**
     * Counts every entry across all kinds; with the entries above that is 63.
     */
    @Override
    public int getCount() {
        return this.allItems.size();
    }

    /**
     * Returns the position of `item` within its kind's list, as found by `List.indexOf`, or -1 if
     * it is not there.
     */
    public int indexOfItem(BackgroundItem item, BackgroundKind kind) {
        int index = -1;
        // MAGBG and HALLOWEEN have no case, so for them the result stays -1.
        switch (kind) {
            case COLOR:
                index = this.colorItems.indexOf(item);
                break;
            case IMAGE:
                index = this.imageItems.indexOf(item);
                break;
            case TILE:
                index = this.tileItems.indexOf(item);
                break;
            case TEXTURE:
                index = this.textureItems.indexOf(item);
                break;
            case WATERCOLOR:
                index = this.watercolorItems.indexOf(item);
                break;
            case LOVE:
                index = this.loveItems.indexOf(item);
                break;
            case KIMO:
                index = this.kimoItems.indexOf(item);
                break;
            case RUSH:
                index = this.rushItems.indexOf(item);
                break;
            case TRIANGLE:
                index = this.triangleItems.indexOf(item);
                break;
            case MOUTH:
                // mouth items are looked up in the color list
                index = this.colorItems.indexOf(item);
                break;
        }
        return index;
    }

    /**
     * Returns the size of the per-kind list. For MAGBG and HALLOWEEN, which have no case, it
     * returns 0, and so it does for any list the constructor leaves empty.
     */
    public int countOf(BackgroundKind kind) {
        int count = 0;
        switch (kind) {
            case COLOR:
                count = this.colorItems.size();
                break;
            case IMAGE:
                count = this.imageItems.size();
                break;
            case TILE:
                count = this.tileItems.size();
                break;
            case TEXTURE:
                count = this.textureItems.size();
                break;
            case WATERCOLOR:
                count = this.watercolorItems.size();
                break;
            case LOVE:
                count = this.loveItems.size();
                break;
            case KIMO:
                count = this.kimoItems.size();
                break;
            case RUSH:
                count = this.rushItems.size();
                break;
            case TRIANGLE:
                count = this.triangleItems.size();
                break;
            case MOUTH:
                count = this.mouthItems.size();
                break;
        }
        return count;
    }

    /**
     * Indexes the master list directly. Index 0 is the blur entry, and an index outside 0 to
     * `getCount() - 1` throws.
     */
    @Override
    public BaseItem getItem(int index) {
        return this.allItems.get(index);
    }

    /**
     * For MAGBG and HALLOWEEN the result is null. For other kinds, an index past the end of that
     * kind's list throws, as `List.get` does. For example, any index throws for TILE, whose list
     * stays empty.
     */
    public BaseItem itemAt(int index, BackgroundKind kind) {
        BaseItem item = null;
        switch (kind) {
            case COLOR:
                item = this.colorItems.get(index);
                break;
            case IMAGE:
                item = this.imageItems.get(index);
                break;
            case TILE:
                item = this.tileItems.get(index);
                break;
            case TEXTURE:
                item = this.textureItems.get(index);
                break;
            case WATERCOLOR:
                item = this.watercolorItems.get(index);
                break;
            case LOVE:
                item = this.loveItems.get(index);
                break;
            case KIMO:
                item = this.kimoItems.get(index);
                break;
            case RUSH:
                item = this.rushItems.get(index);
                break;
            case TRIANGLE:
                item = this.triangleItems.get(index);
                break;
            case MOUTH:
                // mouth items are looked up in the color list
                item = this.colorItems.get(index);
                break;
        }
        return item;
    }

    /**
     * Linear search by id in master-list order, returning the first match or null if there is
     * none.
     */
    public BaseItem findByName(String name) {
        for (int index = 0; index < this.allItems.size(); index++) {
            BaseItem item = this.allItems.get(index);
            // Exact, case-sensitive match. Passing a null `name` makes `String.compareTo` throw.
            if (item.getName().compareTo(name) == 0) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the last TEXTURE entry added, which is T11 here. If the texture list were empty, the
     * index would be -1 and `get` would throw.
     */
    public BackgroundItem getLastTexture() {
        return (BackgroundItem) this.textureItems.get(this.textureItems.size() - 1);
    }

    /**
     * An entry of the base class whose icon and full image both come from assets. Its kind stays
     * at the constructor's default until the caller sets it.
     */
    protected BackgroundItem buildImageItem(String id, String iconPath, String imagePath) {
        BackgroundItem item = new BackgroundItem();
        item.setContext(this.context);
        item.setName(id);
        item.setIconPath(iconPath);
        item.setIconSource(BaseItem.Source.ASSERT);
        item.setImagePath(imagePath);
        item.setImageSource(BaseItem.Source.ASSERT);
        return item;
    }

    /**
     * The color itself is stored in `SolidBitmapSource`. Both sources are marked as assets, but no
     * paths are set. The id becomes the name, and `name` becomes the title.
     */
    protected BackgroundItem buildColorItem(String id, String name, int value) {
        SolidBitmapSource item = new SolidBitmapSource();
        item.setContext(this.context);
        item.setName(id);
        item.setColor(value);
        item.setIconSource(BaseItem.Source.ASSERT);
        item.setImageSource(BaseItem.Source.ASSERT);
        item.setTitle(name);
        return item;
    }

    /**
     * Sets the kind after construction, so the value passed in decides which per-kind list the
     * entry joins.
     */
    protected BackgroundItem buildTypedItem(String id, String name, int value, BackgroundKind type) {
        BackgroundItem item = buildColorItem(id, name, value);
        item.setType(type);
        return item;
    }

    /**
     * The display title is left null.
     */
    protected BackgroundItem buildSimpleItem(String id, String iconPath, String imagePath, BackgroundKind type) {
        return buildItem(id, null, iconPath, imagePath, type);
    }

    /**
     * Chooses the subclass from the kind. After that, kind and title are applied the same way for
     * every branch.
     */
    protected BackgroundItem buildItem(String id, String name, String iconPath, String imagePath, BackgroundKind type) {
        BackgroundItem item;
        // These eight kinds get a tiled image of 600×750 or 800×1000.
        if (type == BackgroundKind.TILE || type == BackgroundKind.TEXTURE || type == BackgroundKind.WATERCOLOR || type == BackgroundKind.LOVE || type == BackgroundKind.KIMO || type == BackgroundKind.RUSH || type == BackgroundKind.TRIANGLE || type == BackgroundKind.MOUTH) {
            item = new TallTiledBackground();
            item.setContext(this.context);
            item.setName(id);
            item.setIconPath(iconPath);
            item.setIconSource(BaseItem.Source.ASSERT);
            item.setImagePath(imagePath);
            item.setImageSource(BaseItem.Source.ASSERT);
        } else if (type == BackgroundKind.MAGBG) {
            item = new TiledBackground();
            item.setContext(this.context);
            item.setName(id);
            item.setIconPath(iconPath);
            item.setIconSource(BaseItem.Source.ASSERT);
            item.setImagePath(imagePath);
            item.setImageSource(BaseItem.Source.ASSERT);
        } else {
            item = buildImageItem(id, iconPath, imagePath);

        }
        item.setType(type);
        item.setTitle(name);
        return item;
    }

    /**
     * Picks uniformly among all entries except the first and the last of the master list. With 63
     * entries, `nextInt(61) + 1` yields an index from 1 to 61, so it can never return the blur
     * entry (index 0) or the final triangle (index 62). With fewer than 3 entries, `nextInt` would
     * get a bound of 0 or less and throw.
     */
    public BackgroundItem randomItem() {
        return (BackgroundItem) this.allItems.get(new Random().nextInt(this.allItems.size() - 2) + 1);
    }
}
