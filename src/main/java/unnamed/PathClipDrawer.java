/*
 * Paints a puzzle cell's bitmap masked to a shape, once for on-screen drawing and once for a
 * resized output canvas. draw fills clipPath in white inside an offscreen layer and then draws the
 * layout's bitmap with SRC_IN, so only the pixels under the path survive; a dark overlay and a
 * mask colour may follow on top. drawScaled rebuilds the mask for a target size, either from the
 * vertex or bezier points of a RoundedPolygonView or from the draw path of a PathGroupView. It
 * then draws the bitmap through a copy of the image matrix that is moved by the inner rect and
 * scaled. setClipPath swaps the path that later draw calls use.
 */
package unnamed;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import java.util.List;

public class PathClipDrawer implements Painter {
    private PuzzleImageView imageLayout;
    private Path clipPath;
    private int strokeWidth = 10;

    public PathClipDrawer(PuzzleImageView layout, Path path) {
        this.imageLayout = layout;
        this.clipPath = path;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    @Override
    public void draw(Canvas canvas) {
        // An offscreen layer the size of the view, so SRC_IN below combines only with the path
        // painted into this layer and not with what the canvas already holds.
        int saveState = canvas.saveLayer(0, 0, imageLayout.getWidth(),
                imageLayout.getHeight(), null, 31);

        // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // With a null path the layer stays empty, and SRC_IN then leaves the bitmap fully
        // transparent, so nothing of the cell shows.
        if (this.clipPath!= null) {
            canvas.drawPath(clipPath, paint);
        }

        // SRC_IN keeps each bitmap pixel only where the white path is opaque, which makes the path
        // act as the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap mBitmap = imageLayout.getBitmap();

        // A null or recycled bitmap is skipped, because drawing a recycled bitmap throws.
        if (null != mBitmap && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap,
                    imageLayout.getImageMatrix(), paint);
        }

        paint.setXfermode(null);

        // Restoring composites the masked layer onto the canvas; the overlays below are drawn
        // straight onto the canvas afterwards.
        canvas.restoreToCount(saveState);

        // When the layout is flagged as avoided it gets a translucent dark overlay;
        // RoundedPolygonView and PathGroupView with a path confine it to the path shape, while
        // any other layout darkens the whole canvas.
        if (imageLayout.isAvoid()) {

            if ((imageLayout instanceof RoundedPolygonView || imageLayout instanceof PathGroupView) && clipPath!= null){
                Paint overlayPaint = new Paint();
                overlayPaint.setStyle(Paint.Style.FILL);
                overlayPaint.setColor(Color.parseColor("#99000000"));
                canvas.drawPath(this.clipPath, overlayPaint);
            }else {
                canvas.drawColor(Color.parseColor("#99000000"));
            }
        }

        // The mask colour covers the whole canvas, unclipped, and lands on top of any avoid
        // overlay.
        if (imageLayout.isMaskColorEnabled()) {
            canvas.drawColor(imageLayout.getMaskColor());
        }
    }

    /**
     * Only RoundedPolygonView and PathGroupView layouts are painted here; for any other layout
     * type nothing is drawn.
     */
    @Override
    public void drawScaled(Canvas canvas, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if(this.imageLayout instanceof RoundedPolygonView) {
            RoundedPolygonView polygonImageLayout = (RoundedPolygonView)this.imageLayout;
            RectF innerRect = new RectF();
            polygonImageLayout.getInnerRect(innerRect);
            DisplayUtil displayUtil = DisplayUtil.getInstance();

            // A drawable of any other type makes this cast throw ClassCastException.
            FastBitmapDrawable polygonDrawable = (FastBitmapDrawable)polygonImageLayout.getDrawable();
            if (polygonDrawable != null) {
                Bitmap mBitmap = polygonDrawable.getBitmap();
                if (null != mBitmap && !mBitmap.isRecycled()) {
                    Matrix imgMatrix = polygonImageLayout.getImageViewMatrix();
                    // The work is done on a copy, so the postTranslate and postScale below leave
                    // the view's own matrix unchanged.
                    Matrix localMatrix = new Matrix();
                    localMatrix.set(imgMatrix);

                    Paint paint = new Paint();
                    // Only the alpha of this fill matters to SRC_IN, so any opaque colour would
                    // give the same mask.
                    paint.setColor(Color.BLUE);
                    paint.setStyle(Paint.Style.FILL);
                    int saveState = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, 31);
                    Path path = new Path();
                    // A non-zero round uses bezier points taken in threes: the corner start, the
                    // control point and the end. For example, with 6 points the path runs moveTo
                    // p0, quad p1→p2, line p3, quad p4→p5, and close returns it to p0. The list
                    // size must be a multiple of 3, or get(i + 1) throws.
                    if (polygonImageLayout.getLayoutRound() != 0.0F) {
                        List<PointF> list = polygonImageLayout.getBezierPointList();
                        boolean mFirstPoint = true;
                        for (int i = 0; i < list.size(); i+=3) {
                            float x1 = displayUtil.scaleValue(list.get(i).x, srcWidth, dstWidth);
                            float y1 = displayUtil.scaleValue(list.get(i).y, srcWidth, dstWidth);
                            if (mFirstPoint) {
                                path.moveTo(x1, y1);
                                mFirstPoint = false;
                            }

                            path.lineTo(x1, y1);

                            float x2 = displayUtil.scaleValue(list.get(i + 1).x, srcWidth, dstWidth);
                            float y2 = displayUtil.scaleValue(list.get(i + 1).y, srcWidth, dstWidth);

                            float x3 = displayUtil.scaleValue(list.get(i + 2).x, srcWidth, dstWidth);
                            float y3 = displayUtil.scaleValue(list.get(i + 2).y, srcWidth, dstWidth);

                            path.quadTo(x2, y2, x3, y3);
                        }

                    } else {

                        // Straight edges through every vertex in order. An empty list gives an
                        // empty path, so the bitmap is masked away entirely.
                        List<PointF> list = polygonImageLayout.getVertexPointList();
                        boolean mFirstPoint = true;
                        for (PointF vertexPoint : list) {
                            float x = displayUtil.scaleValue(vertexPoint.x, srcWidth, dstWidth);
                            float y = displayUtil.scaleValue(vertexPoint.y, srcWidth, dstWidth);
                            if (mFirstPoint) {
                                path.moveTo(x, y);
                                mFirstPoint = false;
                            }
                            Log.i("MyData", "name " + polygonImageLayout.getName() + " x " + x + " y " +y);
                            path.lineTo(x, y);
                        }
                    }

                    // close adds the edge from the last point back to the first.
                    path.close();
                    canvas.drawPath(path, paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    // scale is srcWidth / dstWidth. The translate happens before the scale, so the
                    // inner-rect offset is scaled too: with 1080 / 540 = 2, a left of 100 lands at
                    // 200.
                    float scale = (float)srcWidth / dstWidth;
                    localMatrix.postTranslate(innerRect.left, innerRect.top);
                    localMatrix.postScale(scale, scale);
                    canvas.drawBitmap(mBitmap, localMatrix, paint);

                    canvas.restoreToCount(saveState);
                }
            }
        } else if(this.imageLayout instanceof PathGroupView) {

            PathGroupView polygonImageLayout = (PathGroupView)this.imageLayout;
            RectF innerRect = new RectF();
            polygonImageLayout.getInnerRect(innerRect);

            DisplayUtil displayUtil = DisplayUtil.getInstance();
            FastBitmapDrawable polygonDrawable = (FastBitmapDrawable)polygonImageLayout.getDrawable();
            if (polygonDrawable != null) {
                Bitmap mBitmap = polygonDrawable.getBitmap();
                if (null != mBitmap && !mBitmap.isRecycled()) {
                    Matrix imgMatrix = polygonImageLayout.getImageViewMatrix();
                    Matrix localMatrix = new Matrix();
                    localMatrix.set(imgMatrix);

                    Paint paint = new Paint();
                    paint.setColor(Color.BLUE);
                    paint.setStyle(Paint.Style.FILL);
                    int saveState = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, 31);
                    // The drawing is done on a copy of the view's draw path, so the transform
                    // below leaves the view's own path unchanged.
                    Path path = new Path(polygonImageLayout.getDrawPath());

                    float scale = (float)srcWidth / dstWidth;
                    Matrix matrix = new Matrix();
                    // The path is first scaled by the same factor as the bitmap and then moved to
                    // the scaled inner-rect origin, which scaleValue supplies rather than the
                    // scale factor.
                    matrix.setScale(scale,scale);
                    RectF rectF= new RectF();
                    polygonImageLayout.getInnerRect(rectF);
                    float layoutCenterX=rectF.left;
                    float layoutCenterY=rectF.top;
                    float centerX=displayUtil.scaleValue(layoutCenterX, srcWidth, dstWidth);
                    float centerY=displayUtil.scaleValue(layoutCenterY, srcWidth, dstWidth);
                    matrix.postTranslate(centerX,centerY);
                    path.transform(matrix);
                    path.close();
                    canvas.drawPath(path, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    localMatrix.postTranslate(innerRect.left, innerRect.top);
                    localMatrix.postScale(scale, scale);
                    canvas.drawBitmap(mBitmap, localMatrix, paint);
                    canvas.restoreToCount(saveState);
                }
            }
        }
    }

    public void setClipPath(Path path) {
        this.clipPath = path;
    }
}
