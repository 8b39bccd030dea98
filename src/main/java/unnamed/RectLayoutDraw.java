/*
 * Draws a PuzzleImageView's bitmap clipped to a circle, both on screen and at export scale. Each
 * pass opens an offscreen layer, paints a filled circle, and draws the bitmap with SRC_IN so only
 * pixels inside the circle stay; restoring the layer then composites the result. draw uses the
 * view's own size and image matrix and may tint the result afterward. drawScaled maps the view's
 * inner rect from width and height into oWidth and oHeight and rebuilds the image matrix for that
 * size.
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

/**
 * 按圆形裁剪绘制图片
 */
public class RectLayoutDraw implements Painter {

    private PuzzleImageView imageView;

    public RectLayoutDraw(PuzzleImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void draw(Canvas canvas) {
        //新建图层,保证被圆形截取后图片不被删除,下方PorterDuff.Mode.SRC_IN才有效,不新建图层会全透明
        int id = canvas.saveLayer(0, 0, this.imageView.getWidth(), this.imageView.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // Under SRC_IN only the circle's alpha counts, so its colour never shows; a 200x300 view
        // gets radius 100 centred at (100,150).
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // 画一个圆形用于截取图片
        canvas.drawCircle(this.imageView.getWidth() / 2, this.imageView.getHeight() / 2, this.imageView.getWidth() > this.imageView.getHeight()
                ? this.imageView.getHeight() / 2
                : this.imageView.getWidth() / 2, mPaint);
        // 设置两图交集的取值模式
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = this.imageView.getBitmap();
        if (bitmap != null && !bitmap.isRecycled() && null != canvas) {
            // The bitmap is positioned by the view's image matrix, matching its on-screen
            // placement.
            canvas.drawBitmap(bitmap, this.imageView.getImageMatrix(), mPaint);
        }
        // 重置取值模式
        mPaint.setXfermode(null);
        // The overlays below come after the restore, so they cover the whole canvas rather than
        // only the circle.
        canvas.restoreToCount(id);
        // A translucent black wash marks an avoided view; an enabled mask colour is painted over
        // it.
        if (this.imageView.isAvoid()){
            canvas.drawColor(Color.parseColor("#99000000"));
        }
        if (this.imageView.isMaskColorEnabled()) {
            canvas.drawColor(this.imageView.getMaskColor());
        }
    }

    @Override
    public void drawScaled(Canvas canvas, int oWidth, int oHeight, int width, int height) {
        RectF rectF = new RectF();
        // The inner rect is in view coordinates; each edge is then scaled, e.g. left 20 with
        // oWidth 1000 and width 500 becomes 40.
        imageView.getInnerRect(rectF);
        // The result is discarded; this only throws NullPointerException when no singleton exists,
        // since scaleValue is static.
        DisplayUtil.getInstance();
        //按照转化比例转化内边距矩形框
        RectF rect = new RectF(DisplayUtil.scaleValue(rectF.left, oWidth, width), DisplayUtil.scaleValue(rectF.top, oHeight, height),
                DisplayUtil.scaleValue(rectF.right, oWidth, width), DisplayUtil.scaleValue(rectF.bottom, oHeight, height));
        // The cast requires the drawable to be a FastBitmapDrawable. Any other type throws
        // ClassCastException.
        FastBitmapDrawable drawable = (FastBitmapDrawable) imageView.getDrawable();
        // These early returns happen before any layer is saved, so no restore is needed.
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        //当前图像的变换矩阵
        Matrix matrix = imageView.getImageViewMatrix();
        // Working on a copy keeps the translate and scale below off the matrix returned by
        // getImageViewMatrix.
        Matrix matrix1 = new Matrix();
        matrix1.set(matrix);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL);
        //离屏绘制, 新建图层,保证被圆形截取后图片不被删除,下方PorterDuff.Mode.SRC_IN才有效,不新建图层会全透明
        int id = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // 画一个圆形用于截取图片
        canvas.drawCircle(rect.width() / 2 + rect.left, rect.height() / 2 + rect.top, rect.width() > rect.height() ?
                rect.height() / 2 : rect.width() / 2, mPaint);
        // 设置两图交集的取值模式
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //缩放变换矩阵
        float scale = ((float) oWidth) / width;
        //平移矩阵
        matrix1.postTranslate(rectF.left, rectF.top);
        // Translating first means the offset is scaled too: offset 20 with scale 2 shifts the
        // bitmap by 40, matching the scaled circle. The horizontal ratio is applied to both axes.
        matrix1.postScale(scale, scale);
        canvas.drawBitmap(bitmap, matrix1, mPaint);
        canvas.restoreToCount(id);
    }

}
