/*
 * Editing overlay for one selected sticker: it draws a border and the zoom, delete and optional
 * copy handles at the sticker's transformed corners, and turns touches into the sticker's
 * translate, scale and rotate matrices. onTouchEvent routes events. A down on the zoom handle
 * hands the whole gesture to onTouch, which scales and turns the sticker about its centre.
 * Otherwise the move, scale and rotate detectors build up translateX/Y, scale and rotation in
 * fields, and these are written to the sticker as fresh matrices on every event. On ACTION_UP
 * those matrices are folded into the sticker's postMatrix, origin and skew and reset, so each
 * gesture starts from identity. draw sets the handle bounds that the hit tests read, so it must
 * run before those tests mean anything.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import click.collagephotomaker.R;

public class ImageTransformPanel extends Bounded {

    /**
     * Only SingleFingleTrans changes how touches are routed; SpriteChange is set when a different
     * sticker is chosen, and Normal after a single-finger gesture ends.
     */
    enum TouchMode {
        Normal,
        SpriteChange,
        SingleFingleTrans;
    }

    private Drawable zoomIcon;
    private Drawable deleteIcon;
    /**
     * Three points in screen coordinates, filled by updateIconPoints: zoom handle at the
     * bottom-right, delete at the top-left, copy at the bottom-left.
     */
    protected float[] iconPoints;
    private int borderColor = Color.rgb(74, 144, 226);
    private StickerItem sticker;
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * Finger position and sticker centre at the down of a zoom-handle drag; onTouch measures every
     * later move against these.
     */
    private PointF touchStart = new PointF();
    private PointF startCenter;
    private Drawable copyIcon;
    private boolean showCopyIcon = false;

    private Context context;
    private float rotation = 0;
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    private MoveGestureDetector moveDetector;
    private CollageListener listener;
    private TouchMode touchMode = TouchMode.Normal;

    /**
     * Given in the sticker's local units, before the transform, so the gap between the border and
     * the image scales and rotates with the sticker.
     */
    private float handleMargin = 5;

    public ImageTransformPanel(Context context) {
        init(context);
    }

    /**
     * Plain Euclidean distance, used by onTouch for the ratio of finger-to-centre distances.
     */
    private float distance(PointF pt, PointF pt2) {
        return (float) Math.sqrt((pt2.x - pt.x) * (pt2.x - pt.x)
                + (pt2.y - pt.y) * (pt2.y - pt.y));
    }

    /**
     * Maps the sticker's local centre (width/2, height/2) through its full transform, so the
     * result is where the centre appears on screen; null when no sticker is set.
     */
    private PointF getCenter() {
        if (sticker == null) return null;
        RectF e = new RectF(0, 0, sticker.width, sticker.height);
        float[] src = new float[]{e.centerX(),
                e.centerY()};
        sticker.getTransform().mapPoints(src);
        PointF p = new PointF(src[0], src[1]);
        return p;
    }

    private void updateIconPoints() {
        // Local corners pushed out by handleMargin, in the order bottom-right, top-left and
        // bottom-left, so draw can index the handles in pairs.
        float coords[] = new float[]{
                sticker.width + handleMargin,
                sticker.height + handleMargin,

                0 - handleMargin,
                0 - handleMargin,

                0 - handleMargin,
                sticker.height + handleMargin};
        sticker.getTransform().mapPoints(coords);
        this.iconPoints = coords;
    }

    private float[] getCornerPoints() {
        // Same bottom-right and top-left corners as the handles, used by onTouch to measure the
        // on-screen diagonal.
        float coords[] = new float[]{
                sticker.width + handleMargin,
                sticker.height + handleMargin,

                0 - handleMargin,
                0 - handleMargin};
        sticker.getTransform().mapPoints(coords);
        return coords;
    }

    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
        paint.setColor(borderColor);
        // Corners in the order top-left, top-right, bottom-right, bottom-left; after mapping, the
        // four lines join them around the rotated rectangle.
        float coords[] = new float[]{
                0 - handleMargin,
                0 - handleMargin,

                sticker.width + handleMargin,
                0 - handleMargin,

                sticker.width + handleMargin,
                sticker.height + handleMargin,

                0 - handleMargin,
                sticker.height + handleMargin};
        sticker.getTransform().mapPoints(coords);
        // The corners are mapped either way, but the lines are skipped when the owner hides its
        // border.
        if (!sticker.getOwner().isBorderHidden()) {
            canvas.drawLine(coords[0], coords[1], coords[2], coords[3], paint);
            canvas.drawLine(coords[2], coords[3], coords[4], coords[5], paint);
            canvas.drawLine(coords[0], coords[1], coords[6], coords[7], paint);
            canvas.drawLine(coords[6], coords[7], coords[4], coords[5], paint);

        }

    }

    public Context getContext() {
        return context;
    }

    public StickerItem getSticker() {
        return sticker;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public void init(Context context) {
        setContext(context);
        Resources res = context.getResources();
        zoomIcon = res.getDrawable(R.drawable.sticker_zoom);
        deleteIcon = res.getDrawable(R.drawable.sticker_del);
        copyIcon = res.getDrawable(R.drawable.sticker_copy);
        scaleDetector = new ScaleGestureDetector(context, new StickerScaleListener());
        rotateDetector = new RotateGestureDetector(context, new StickerRotateListener());
        moveDetector = new MoveGestureDetector(context, new StickerMoveListener());
    }

    public void draw(Canvas canvas) {
        if (sticker != null && visible) {
            // Recomputed on every draw because the sticker's matrices change between frames.
            updateIconPoints();
            drawBorder(canvas);
            // Half-size of each handle, so each one is a 30 dp square centred on its point.
            float w = DensityUtils.dpToPx(context, 15);
            float h = DensityUtils.dpToPx(context, 15);
            // setBounds here also sets the hit areas that isZoomIconHit, isDeleteIconHit and
            // isCopyIconHit test.
            zoomIcon.setBounds((int) (iconPoints[0] - w), (int) (iconPoints[1] - h), (int) (iconPoints[0] + w), (int) (iconPoints[1] + h));
            zoomIcon.draw(canvas);
            deleteIcon.setBounds((int) (iconPoints[2] - w), (int) (iconPoints[3] - h), (int) (iconPoints[2] + w), (int) (iconPoints[3] + h));
            deleteIcon.draw(canvas);
            if (showCopyIcon) {
                copyIcon.setBounds((int) (iconPoints[4] - w), (int) (iconPoints[5] - h), (int) (iconPoints[4] + w), (int) (iconPoints[5] + h));
                copyIcon.draw(canvas);
            }
        }
    }

    public void onTouch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down only records the start values; scaling and rotating happen on moves.
            this.touchStart.set(ev.getX(), ev.getY());
            startCenter = getCenter();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (listener != null && listener instanceof DragListener) {
                ((DragListener) listener).onEditDone();
            }
            Matrix m = new Matrix();
            PointF start = startCenter;
            PointF v = new PointF(ev.getX(), ev.getY());

            // A ratio against the distance at the down, so it is absolute for this gesture, not
            // step by step. For example, a finger 100 px from the centre at the down and 150 px
            // now gives 1.5.
            this.scale =
                    distance(start, v) / distance(start, touchStart);
            if (sticker != null) {
                // Squared lengths are compared to avoid a square root. Once the diagonal is under
                // 60 dp, a move that would shrink the sticker is dropped before anything is
                // applied, but growing is still allowed.
                int sz = DensityUtils.dpToPx(context, 60);
                float[] corners = getCornerPoints();
                float dx = corners[0] - corners[2];
                float dy = corners[1] - corners[3];
                if (dx * dx + dy * dy < sz * sz) {
                    if (scale <= 1) return;
                }
            }
            // Replaces the scale matrix rather than adding to it, since the ratio already covers
            // the whole drag.
            m.setScale(this.scale, this.scale);
            sticker.setScale(m);

            Vector2D v1 = new Vector2D(start.x, start.y);
            Vector2D v2 = new Vector2D(touchStart.x, touchStart.y);
            v2.subtract(v1);

            Vector2D v3 = new Vector2D(ev.getX(), ev.getY());
            v3.subtract(v1);
            // The change in the finger's direction around the centre. For example, (100, 0) from
            // the centre at the down and (0, 100) now gives 90° − 0° = 90°.
            double radians = v3.angleBetween(v2);
            float angle = (float) Math.toDegrees(radians);
            Log.v("Angle", "radius    " + radians);
            Log.v("Angle", "angle    " + angle);
            Matrix m1 = new Matrix();
            m1.setRotate(angle);
            sticker.setRotate(m1);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Folds this gesture's scale into origin and its rotation into skew, then resets both
            // to identity, so the next drag measures from the new pose.
            sticker.postConcatOrigin(sticker.getScale());
            sticker.setScale(new Matrix());
            sticker.postConcatSkew(sticker.getRotate());
            sticker.setRotate(new Matrix());
            scale = 1f;

            touchMode = TouchMode.Normal;
        }
    }

    public void setSticker(StickerItem sticker) {
        if (this.sticker != sticker) {
            // Changing the sticker switches away from single-finger mode, so a drag in progress on
            // the old sticker is not carried over.
            this.sticker = sticker;
            touchMode = TouchMode.SpriteChange;
        }
    }

    public void setListener(CollageListener listener) {
        this.listener = listener;
    }

    public void setShowCopyIcon(boolean showCopyIcon) {
        this.showCopyIcon = showCopyIcon;
    }

    public boolean isCopyIconHit(int x, int y) {
        // When the copy handle is hidden it can't be hit, even if stale bounds remain from an
        // earlier draw.
        return showCopyIcon ? copyIcon.getBounds().contains(x, y) : false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // With no sticker the event is not consumed, so the caller can handle it.
        if (this.sticker == null) return false;
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) && isZoomIconHit((int) ev.getX(), (int) ev.getY())) {
            // Once set, the check below sends this and every later event to onTouch until
            // onTouch's ACTION_UP branch sets Normal again.
            touchMode = TouchMode.SingleFingleTrans;
            this.onTouch(ev);
        }
        if (touchMode == TouchMode.SingleFingleTrans) {
            this.onTouch(ev);
            return true;
        }
        // Pinch and twist are only fed events with two or more fingers; the move detector gets
        // every event and follows the centroid of all fingers.
        if (ev.getPointerCount() >= 2) {
            scaleDetector.onTouchEvent(ev);
            rotateDetector.onTouchEvent(ev);
        }
        moveDetector.onTouchEvent(ev);

        Matrix m = new Matrix();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // At the down, the stored offset is mapped through the sticker's current translate
            // matrix, so a value set through setTranslateX/Y is carried into this gesture.
            float[] p = {translateX, translateY};
            sticker.getTranslate().mapPoints(p);
            this.translateX = p[0];
            this.translateY = p[1];
        }

        // Rebuilt from the running offset each event, replacing the sticker's translate matrix
        // rather than adding to it.
        m.postTranslate(translateX, translateY);
        sticker.setTranslate(m);
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            scale = sticker.getScale().mapRadius(scale);
        m = new Matrix();
        m.postScale(scale, scale);
        sticker.setScale(m);
        m = new Matrix();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float[] v = new float[9];
            sticker.getRotate().getValues(v);
            // atan2 of the skew-y and scale-x entries is the angle of the rotate matrix.
            double rad = Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]);
            float r = (float) Math.toDegrees(rad);

            // The existing rotate matrix's angle is taken from the running rotation at the down.
            rotation = -r + rotation;
        }
        m.postRotate(rotation);
        sticker.setRotate(m);


        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Translation goes into postMatrix, which getTransform applies after the centre pivot,
            // so later rotations don't turn the offset. Scale and rotation go into origin and
            // skew, and all fields return to neutral for the next gesture.
            sticker.postConcatPostMatrix(sticker.getTranslate());
            sticker.setTranslate(new Matrix());
            sticker.postConcatOrigin(sticker.getScale());
            sticker.setScale(new Matrix());
            sticker.postConcatSkew(sticker.getRotate());
            sticker.setRotate(new Matrix());
            this.scale = 1f;
            rotation = 0f;
            translateX = 0f;
            translateY = 0f;

        }
        return true;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    class StickerScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies by this step's pinch factor and clamps to [0.1, 10]. For example, scale 8
            // times a factor of 1.5 is 12, which becomes 10.
            scale *= detector.getScaleFactor();
            scale = Math.max(0.1f, Math.min(scale, 10.0f));
            return true;
        }
    }

    class StickerRotateListener extends RotateGestureDetector.SimpleRotateListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Subtracted because getRotationDelta returns the previous angle minus the current
            // one; a 90° clockwise twist gives −90 and adds 90 here.
            rotation -= detector.getRotationDelta();
            return true;
        }
    }

    class StickerMoveListener extends MoveGestureDetector.SimpleMoveListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Centroid movement since the last consumed event, added to the running offset.
            PointF d = detector.getDelta();
            translateX += d.x;
            translateY += d.y;
            return true;
        }
    }

    public boolean isZoomIconHit(int x, int y) {
        // The bounds come from the last draw; before any draw they are whatever the drawable was
        // loaded with.
        return zoomIcon.getBounds().contains(x, y);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isDeleteIconHit(int x, int y) {
        return deleteIcon.getBounds().contains(x, y);
    }

    public void setScale(float scale) {
        this.scale = scale;

    }
}
