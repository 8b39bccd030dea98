/*
 * An ImageView whose drawing never propagates a failure: any Throwable from the normal ImageView
 * drawing is caught and dropped, leaving that frame unpainted instead of crashing. hasBitmap lets
 * callers check first whether a bitmap-backed image is set.
 */
package click.collagephotomaker.collage.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IgnoreRecycleImageView extends ImageView {

    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false for a null drawable, since instanceof fails, and for any drawable that is not
     * a BitmapDrawable.
     */
    public boolean hasBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            // 忽略绘制时的异常
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }
}
