package unnamed;

/**
 * An indexed list of items (fonts, textures, stickers, shapes, templates, backgrounds).
 */
public interface ItemCatalog {
    int getCount();

    /**
     * index runs from 0 to getCount() - 1.
     */
    BaseItem getItem(int index);
}
