/*
 * A background entry's kind and title, plus loading of bundled asset images scaled down by the
 * app's memory flags. When the `lowMemory` or `mediumMemory` flag is set, decoding samples the
 * asset. Sources other than assets go to `BaseTexture`.
 */
package unnamed;

import android.graphics.Bitmap;

import click.collagephotomaker.application.CollageQuickApplication;

public class BackgroundItem extends BaseTexture {
    private String title;
    private BackgroundKind type;

    public BackgroundItem() {
        this.type = BackgroundKind.IMAGE;
    }

    public BackgroundKind getType() {
        return this.type;
    }

    public void setType(BackgroundKind type) {
        this.type = type;
    }

    @Override
    public Bitmap getBitmap() {
        if (getIconSource() == BaseItem.Source.ASSERT) {
            // For the icon, the sample factor is 4 when `lowMemory` is set, 2 when only
            // `mediumMemory` is set, and 1 (a full decode) otherwise; `lowMemory` is checked
            // first.
            return CollageQuickApplication.lowMemory ? ImageDecodeUtils.decodeAssetSampled(getResources(), getIconPath(), 4) : CollageQuickApplication.mediumMemory ? ImageDecodeUtils.decodeAssetSampled(getResources(), getIconPath(), 2) : ImageDecodeUtils.decodeAsset(getResources(), getIconPath());
        } else {
            return super.getBitmap();
        }
    }

    @Override
    public Bitmap getImageBitmap() {
        if (this.imageSource == null) {
            return null;
        }
        if (this.imageSource != BaseItem.Source.ASSERT) {
            return super.getImageBitmap();
        }
        // The full image is sampled less than the icon: factor 2 under `lowMemory` and a full
        // decode otherwise, with no `mediumMemory` step.
        return CollageQuickApplication.lowMemory ? ImageDecodeUtils.decodeAssetSampled(getResources(), this.imagePath, 2) : ImageDecodeUtils.decodeAsset(getResources(), this.imagePath);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
