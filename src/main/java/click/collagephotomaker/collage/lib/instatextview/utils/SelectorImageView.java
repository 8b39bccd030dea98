/*
 * Decodes two asset images, a plain one and a pressed one, and shows them through a
 * StateListDrawable. Both paths must be set before loadImage. loadImage and releaseImage recycle
 * the bitmaps this view decoded. setTouchFlag rebuilds the drawable, adding or dropping the
 * pressed state.
 */
package click.collagephotomaker.collage.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ImageDecodeUtils;

/**
 * An ImageView showing one asset image, and another while pressed unless the touch flag is off.
 */
public class SelectorImageView extends ImageView {
    private String imgPath;
    private String imgPressedPath;
    private Bitmap image;
    private Bitmap pressedImage;
    private boolean touchFlag = true;

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    public void setTouchFlag(boolean touchFlag) {
        this.touchFlag = touchFlag;
        showImages();
    }

    public void loadImage() {
        // Recycles the bitmaps of an earlier load first, so calling loadImage again does not keep
        // the old ones.
        releaseImage();
        image = ImageDecodeUtils.decodeAsset(getResources(), imgPath);
        pressedImage = ImageDecodeUtils.decodeAsset(getResources(), imgPressedPath);
        showImages();
    }

    public void releaseImage() {
        // The drawable is removed before the bitmaps are recycled, so the view is never left
        // drawing a recycled bitmap.
        setImageDrawable(null);
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        if (pressedImage != null && !pressedImage.isRecycled()) {
            pressedImage.recycle();
        }
        image = null;
        pressedImage = null;
    }

    private void showImages() {
        // Before loadImage, or if the plain image failed to decode, nothing is set, and
        // setTouchFlag only stores the flag.
        if (image == null) {
            return;
        }
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before the empty state set, which matches every state.
        if (touchFlag && pressedImage != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), pressedImage));
        }
        states.addState(new int[0], new BitmapDrawable(getResources(), image));
        setImageDrawable(states);
    }
}
