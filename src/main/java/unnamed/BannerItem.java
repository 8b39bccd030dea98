/*
 * Decodes the thumbnail for a sticker-category banner according to its source. Online items go
 * through the parent class, cached files are read from the icon path with a sample size of 3, and
 * bundled assets use a sampled decode whose factor depends on how much memory the device allows
 * the app. getBitmap, by contrast, decodes the full asset for asset-backed banners.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

public class BannerItem extends BaseTexture {

	private StickerCategory category;

	@Override
	public Bitmap decodeBitmap() {
		int thumbnailSize = 64;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		// The memory class is in megabytes, so a device reporting 64 or less (for example 48) gets
		// thumbnailSize 32, which later selects factor 2 instead of 1 for the asset decode.
		if (memoryClass <= 64) {
			thumbnailSize = 32;
		}
		Bitmap bmp = null;
		if (getSource() == Source.ONLINE) {
			bmp = super.decodeBitmap();
		} else if (getSource() == Source.CACHE) {
			// 本地图了，直接取 缓存路径的
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			// 确定缩小比例
			opts.inSampleSize = 3;
			// 内存分配方式
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			// The bounds-only flag is cleared before decoding, so decodeFile returns real pixels,
			// sampled by the requested factor of 3, read from the icon path rather than the image
			// path.
			opts.inJustDecodeBounds = false;
			// 创建Bitmap
			bmp = BitmapFactory.decodeFile(getIconPath(), opts);
		} else {
			int density = 1;
			if (thumbnailSize == 32) {
				density = 2;
			}
			bmp = ImageDecodeUtils.decodeAssetSampled(
					getResources(), getIconPath(), density);
		}
		return bmp;
	}

	public StickerCategory getCategory() {
		return category;
	}

	public void setCategory(StickerCategory category) {
		this.category = category;
	}

	@Override
	public Bitmap getBitmap() {
		// Asset banners decode the whole asset from assetPath rather than the sampled thumbnail
		// that decodeBitmap produces.
		return source == Source.ASSERT ? ImageDecodeUtils.decodeAsset(
				getResources(), assetPath) : super.getBitmap();
	}
}
