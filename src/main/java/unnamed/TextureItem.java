/*
 * Supplies a texture preview by decoding the asset at its icon path with a sampling argument of 2,
 * or returns null when no path is set.
 */
package unnamed;

import android.graphics.Bitmap;

public class TextureItem extends BaseTexture {
	@Override
	public Bitmap getBitmap(){
		if(this.getIconPath()!=null){
			return ImageDecodeUtils.
					decodeAssetSampled(getResources(), getIconPath(), 2);
		}
		return null;
	}
}
