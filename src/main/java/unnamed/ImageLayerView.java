/*
 * Draws the bitmap of a linked PuzzleImageView through that view's own image matrix, so the layer
 * shows the photo at the same pan and zoom. It moves itself by editing its RelativeLayout margins.
 * setImageLayout has to be called before a frame with a bitmap is drawn, because onDraw reads the
 * linked view's matrix.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ImageLayerView extends PuzzleImageView{

    private PuzzleImageView imageLayout;


    public ImageLayerView(Context context) {
        super(context, null);
    }

    @Override
    public void shiftTop(float delta) {
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) getLayoutParams();
        // Only the magnitude is used, so shiftTop always moves up and shiftBottom always moves
        // down whatever the sign of delta.
        rel.topMargin -= (int) Math.abs(delta);
        setLayoutParams(rel);
    }

    @Override
    public void shiftLeft(float delta) {
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) getLayoutParams();
        // Only |delta| counts here too, so the view always moves left, and its width is left
        // alone.
        rel.leftMargin -= (int) Math.abs(delta);
        setLayoutParams(rel);
    }

    @Override
    public void shiftRight(float delta) {
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) getLayoutParams();
        // Always moves right by |delta|, whatever the sign of delta.
        rel.leftMargin += (int) Math.abs(delta);
        setLayoutParams(rel);
    }

    @Override
    public void shiftBottom(float delta) {
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) getLayoutParams();
        rel.topMargin += (int) Math.abs(delta);
        setLayoutParams(rel);
    }

    public PuzzleImageView getImageLayout() {
        return imageLayout;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap b = getBitmap();

        if (b != null && !b.isRecycled() && canvas != null) {
            canvas.drawBitmap(b,imageLayout.getImageMatrix(), null);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event without acting on it.
        return true;
    }

    public void setImageLayout(PuzzleImageView imageLayout) {
        this.imageLayout = imageLayout;
    }
}
