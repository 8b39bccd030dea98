package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An item with an icon and an image, each decoded from an asset or a file.
 * The icon's source is the item's source.
 */
public class BaseTexture extends BaseItem {
    /**
     * The icon's source is the inherited source field, so setIconSource and setSource set the same
     * value.
     */
    protected Source imageSource;
    protected String assetPath;
    protected String imagePath;
    protected int resId;

    public Source getIconSource() {
        return source;
    }

    public void setIconSource(Source source) {
        this.source = source;
    }

    public Source getImageSource() {
        return imageSource;
    }

    public void setImageSource(Source imageSource) {
        this.imageSource = imageSource;
    }

    public String getIconPath() {
        return assetPath;
    }

    public void setIconPath(String iconPath) {
        this.assetPath = iconPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The icon, decoded afresh on every call.
     */
    @Override
    public Bitmap getBitmap() {
        // Each call makes a new bitmap that belongs to the caller.
        return decode(source, assetPath);
    }

    /**
     * The full image, decoded afresh on every call.
     */
    public Bitmap getImageBitmap() {
        return decode(imageSource, imagePath);
    }

    /**
     * The picture a list cell shows; the icon unless a kind decodes a smaller one.
     */
    public Bitmap decodeBitmap() {
        return getBitmap();
    }

    protected Bitmap decode(Source from, String path) {
        // Only ASSERT and CACHE are decoded; any other source or a null path gives null.
        if (from == Source.ASSERT && path != null) {
            return ImageDecodeUtils.decodeAsset(getResources(), path);
        } else if (from == Source.CACHE && path != null) {
            // Null when the file cannot be decoded.
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }
}
