/*
 * Paints a puzzle cell's bitmap clipped to a rounded rectangle, both on screen and onto a resized
 * output canvas. Each pass fills the rectangle in an offscreen layer and draws the bitmap over it
 * with SRC_IN. The corner radius is cornerRadius times radiusRatio, converted with scaleDp on
 * screen and with scaleByDesign for output. draw also adds the avoid overlay and the mask colour,
 * while drawScaled maps the inner rect to the target size and scales a copy of the image matrix.
 * bounds is shared by both passes and is overwritten on each call.
 */
package unnamed;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class RoundRectClipDrawer implements Painter {
    private PuzzleImageView imageLayout;
    private RectF bounds;
    /**
     * The ratio starts at 0, so corners stay square until setRadiusRatio is called.
     */
    private float radiusRatio = 0;
    private float cornerRadius = DisplayUtil.DEFAULT_CORNER_RADIUS;

    public RoundRectClipDrawer(PuzzleImageView layout) {
        this.bounds = new RectF();
        imageLayout = layout;
    }

    public void setRadiusRatio(float radiusRatio) {
        this.radiusRatio = radiusRatio;
    }

    @Override
    public void draw(Canvas canvas) {
        // Offscreen layer so SRC_IN clips the bitmap to the rounded rect painted first.
        int saveCount = canvas.saveLayer(0.0F, 0.0F, imageLayout.getWidth(), imageLayout.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        this.bounds.set(0.0F, 0.0F, (float) imageLayout.getWidth(), (float)imageLayout.getHeight());
        // For example, a cornerRadius of 10 with a ratio of 0.5 passes 5 to scaleDp.
        float radius = DisplayUtil.getInstance().scaleDp(this.cornerRadius * this.radiusRatio);
        canvas.drawRoundRect(this.bounds, radius, radius, paint);


        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap mBitmap = imageLayout.getBitmap();
        if (mBitmap != null && !mBitmap.isRecycled() && canvas != null) {
            canvas.drawBitmap(mBitmap, this.imageLayout.getImageMatrix(), paint);
        }

        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        // The overlay fills the whole canvas, rounded corners included, because it is drawn after
        // the layer is restored.
        if (imageLayout.isAvoid()) {
            canvas.drawColor(Color.parseColor("#99000000"));
        }

        if (imageLayout.isMaskColorEnabled()) {
            canvas.drawColor(imageLayout.getMaskColor());
        }

    }

    @Override
    public void drawScaled(Canvas canvas, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        RectF innerRect = new RectF();
        this.imageLayout.getInnerRect(innerRect);
        DisplayUtil displayUtil = DisplayUtil.getInstance();
        // x values are scaled with the width pair and y values with the height pair, while the
        // bitmap below uses the width factor alone.
        float x = displayUtil.scaleValue(innerRect.left, srcWidth, dstWidth);
        float y = displayUtil.scaleValue(innerRect.top, srcHeight, dstHeight);
        float x2 = displayUtil.scaleValue(innerRect.right, srcWidth, dstWidth);
        float y2 = displayUtil.scaleValue(innerRect.bottom, srcHeight, dstHeight);
        RectF rectF = new RectF(x, y, x2, y2);

        // A drawable of any other type makes this cast throw ClassCastException.
        FastBitmapDrawable polygonDrawable = (FastBitmapDrawable)this.imageLayout.getDrawable();
        if (polygonDrawable != null) {
            Bitmap mBitmap = polygonDrawable.getBitmap();
            if (null != mBitmap && !mBitmap.isRecycled()) {
                Matrix imgMatrix = this.imageLayout.getImageViewMatrix();
                Matrix localMatrix = new Matrix();
                localMatrix.set(imgMatrix);

                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStyle(Paint.Style.FILL);
                int saveState = canvas.saveLayer(0.0F, 0.0F, (float)canvas.getWidth(), (float)canvas.getHeight(), (Paint)null, 31);

                this.bounds.set(rectF);
                // The radius is scaled against the larger side of the output canvas.
                float cornerRadius = displayUtil.scaleByDesign(this.cornerRadius * this.radiusRatio, Math.max(canvas.getWidth(), canvas.getHeight()));
                canvas.drawRoundRect(this.bounds, cornerRadius, cornerRadius, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // For example, 1080 / 540 gives 2. The inner-rect offset is added before the
                // scale, so it is doubled as well.
                float scaleX1 = (float)srcWidth / (float)dstWidth;
                localMatrix.postTranslate(innerRect.left, innerRect.top);
                localMatrix.postScale(scaleX1, scaleX1);
                canvas.drawBitmap(mBitmap, localMatrix, paint);

                canvas.restoreToCount(saveState);
            }
        }

    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
