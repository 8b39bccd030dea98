/*
 * Sticker image that decodes according to its source. decodeBitmap gives a preview: online items
 * through the parent, cached files from the icon path with sample size 3, and assets through a
 * sampled decode with factor 2. getBitmap gives the full picture from a resource or an asset, the
 * sampled cached icon, or the parent's bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

public class StickerTexture extends BaseTexture {

	@Override
	public Bitmap decodeBitmap() {
		Bitmap bmp = null;
		if (getSource() == Source.ONLINE) {
			bmp = super.decodeBitmap();
		} else 	if (getSource() == Source.CACHE) {
			// 本地图了，直接取 缓存路径的
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			// 确定缩小比例
			opts.inSampleSize = 3;
			// 内存分配方式
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = false;
			// 创建Bitmap
			bmp = BitmapFactory.decodeFile(getIconPath(), opts);
		} else {
			// The factor here is fixed at 2, unlike BannerItem, which also passes 1 depending on
			// device memory.
			bmp = ImageDecodeUtils.decodeAssetSampled(
					getResources(), getImagePath(), 2);
		}
		return bmp;
	}

	@Override
	public Bitmap getBitmap() {
		Bitmap bmp = null;
		// source is checked before imageSource, so the cached-file branch runs only when source is
		// neither RES nor ASSERT and imageSource is CACHE; every other case falls through to the
		// parent.
		if (source == null) {
			return null;
		} else if (source == Source.RES) {
			bmp = ImageDecodeUtils.decodeResource(getResources(), resId);
		} else if (source == Source.ASSERT) {
			bmp = ImageDecodeUtils.decodeAsset(getResources(), assetPath);
		} else if (imageSource == Source.CACHE) {
			// 本地图了，直接取 缓存路径的
			Options opts = new Options();
			opts.inJustDecodeBounds = true;

			// 确定缩小比例
			opts.inSampleSize = 3;
			// 内存分配方式
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = false;
			// 创建Bitmap
			bmp = BitmapFactory.decodeFile(getIconPath(), opts);
		} else {
			bmp = super.getBitmap();
		}
		return bmp;
	}
}
