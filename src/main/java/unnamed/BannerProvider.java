/*
 * Builds the fixed, ordered list of category banners for a sticker picker and serves them by
 * position through ItemCatalog. The constructor adds an optional history banner, then an optional
 * DIY banner, then seven category banners. Each banner is an asset-backed BannerItem made by
 * createBanner. Because the two optional banners come first, positions shift: with both flags set
 * and history present, the cute banner sits at index 2; otherwise it sits at 0 or 1.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BannerProvider implements ItemCatalog {

	private List<BaseTexture> banners;

	public BannerProvider(final Context context, final boolean withDiy,
			final boolean addHistory) {
		banners = new ArrayList<BaseTexture>();
		// History is loaded even when addHistory is false, but the banner appears only when the
		// flag is set and the list is non-empty, so a null or empty history hides it.
		List<StickerTexture> historyItems = HistoryManager.getInstance(context)
				.loadHistory();
		if (addHistory && historyItems != null && historyItems.size() > 0) {
			banners.add(createBanner(context, "banner_history",
					"banner/history.jpg", StickerCategory.HISTORY));
		}
		// The DIY stickers come next, for the picker opened with its remove flag.
		if (withDiy) {
			banners.add(createBanner(context, "banner_diy",
					"banner/diy.jpg", StickerCategory.DIY));
		}
		banners.add(createBanner(context, "banner_14",
				"banner/cute.jpg", StickerCategory.CUTE));
		banners.add(createBanner(context, "banner_5",
				"banner/emoji.jpg", StickerCategory.EMOJI));
		banners.add(createBanner(context, "banner_13",
				"banner/flower.jpg", StickerCategory.FLOWER));
		banners.add(createBanner(context, "banner_21",
				"banner/fruit.jpg", StickerCategory.FRUITS));
		banners.add(createBanner(context, "banner_16",
				"banner/love.jpg", StickerCategory.LOVE));
		banners.add(createBanner(context, "banner_4",
				"banner/tage.jpg", StickerCategory.TAGE));
		banners.add(createBanner(context, "banner_2",
				"banner/text.jpg", StickerCategory.TEXT));
	}

	/**
	 * Sets both source and image source to ASSERT and uses the same asset path for icon and image,
	 * so BannerItem decodes the banner picture from the bundled assets.
	 */
	private BannerItem createBanner(Context context, String name,
			String imagePath, StickerCategory category) {
		BannerItem banner = new BannerItem();
		banner.setContext(context);
		banner.setImageSource(BaseItem.Source.ASSERT);
		banner.setSource(BaseItem.Source.ASSERT);
		banner.setImagePath(imagePath);
		banner.setIconPath(imagePath);
		banner.setName(name);
		banner.setCategory(category);
		return banner;

	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public BaseItem getItem(int position) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
		return banners.get(position);
	}

}
