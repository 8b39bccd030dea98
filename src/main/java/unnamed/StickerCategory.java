/*
 * Sticker categories, each tied to an asset folder whose file names StickerListProvider lists to
 * build that category's stickers.
 */
package unnamed;

import java.io.Serializable;

public enum StickerCategory implements Serializable {

	AMOJI("stickers/amoji"),
	TEXT("stickers/text"),
	CUTE("stickers/cute"),
	TAGE("stickers/tage"),
	EMOJI("stickers/emoji"),
	FRESH("stickers/fresh"),
	GIDDY("stickers/giddy"),
	GIRL("stickers/girl"),
	FLOWER("stickers/flower"),
	GOLDEN("stickers/golden"),
	MAKEUP("stickers/makeup"),
	PIXEL("stickers/pixel"),
	SNAP("stickers/snap"),
	STICKY("stickers/sticky"),
	LOVE("stickers/love"),
	WEDDING("stickers/wedding"),
	WRITTING("stickers/writing"),
	HALLOWEEN("stickers/halloween"),
	CHRISTMAS("stickers/christmas"),
	NEWYEAR("stickers/newyear"),
	DEER("stickers/deer"),
	FRUITS("stickers/fruits"),
	/**
	 * DIY and HISTORY have empty paths because StickerListProvider fills them from external
	 * storage and from the saved history instead of from assets.
	 */
	DIY(""),
	HISTORY("");

	private String path;

	private StickerCategory(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
