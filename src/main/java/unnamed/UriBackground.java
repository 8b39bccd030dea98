/*
 * A background read from a content URI instead of assets. The picture is decoded at reduced size,
 * center-cropped and blurred. The icon is 200×200 and the full image is 300×300.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.InputStream;

public class UriBackground extends BackgroundItem {
    private Uri uri;

    @Override
    public Bitmap getBitmap() {
        // The icon version: decode, crop the center to 200×200, then blur with arguments 18 and
        // true.
        return BitmapBlurrer.blur(BitmapUtils.cropCenter(decodeBitmap(getUri()), 200, 200), 18, true);
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Bitmap decodeBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only mode is switched off again at once, so a single full decode runs.
            opts.inJustDecodeBounds = true;
            // This requests about a sixth of each dimension, so a 3000×2400 photo decodes near
            // 500×400 or larger.
            opts.inSampleSize = 6;
            opts.inJustDecodeBounds = false;
            InputStream in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, new Rect(0, 0, 0, 0), opts);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public Bitmap getImageBitmap() {
        // The full-image version uses the same steps as `getBitmap`, but crops to 300×300 before
        // blurring.
        return BitmapBlurrer.blur(BitmapUtils.cropCenter(decodeBitmap(getUri()), 300, 300), 18, true);
    }
}
