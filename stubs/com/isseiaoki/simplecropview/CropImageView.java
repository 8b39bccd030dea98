/*
 * Stand-in for the CropImageView of the SimpleCropView library, which no registry here serves: an
 * image under a crop frame. A drag inside the frame moves it, a drag at a corner resizes it (keeping
 * the custom ratio in CUSTOM mode), and getCroppedBitmap returns the framed part of the image.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * Only FREE and CUSTOM exist in this stub, while the SimpleCropView library's CropMode also
     * offers fixed-ratio, square and circle modes.
     */
    public enum CropMode {
        FREE, CUSTOM
    }

    private CropMode mode = CropMode.FREE;
    private float ratioX = 1;
    private float ratioY = 1;
    private float frameScale = 1f;
    private Bitmap bitmap;
    /** The frame in the image's pixels. */
    private final RectF frame = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    /** The corner being dragged (0 top left, clockwise), 4 for the whole frame, -1 for none. */
    private int dragging = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        shade.setColor(Color.argb(140, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetFrame();
    }

    public void setInitialFrameScale(float scale) {
        frameScale = scale;
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        resetFrame();
    }

    /**
     * The third argument is ignored here, so the frame jumps to the new ratio at once, whereas the
     * library animates the change over that many milliseconds.
     */
    public void setCustomRatio(int ratioX, int ratioY, int animationDuration) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    /** The part of the image inside the frame, or null without an image. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(bitmap.getWidth(), Math.round(frame.right)) - left);
        int height = Math.max(1, Math.min(bitmap.getHeight(), Math.round(frame.bottom)) - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Centres the frame at frameScale of the image, narrowed to the ratio in CUSTOM mode. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth() * frameScale;
        float h = bitmap.getHeight() * frameScale;
        if (mode == CropMode.CUSTOM) {
            if (w / h > ratioX / ratioY) {
                w = h * ratioX / ratioY;
            } else {
                h = w * ratioY / ratioX;
            }
        }
        float left = (bitmap.getWidth() - w) / 2;
        float top = (bitmap.getHeight() - h) / 2;
        frame.set(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF(frame);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(0, 0, getWidth(), shown.top, shade);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shade);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shade);
        canvas.drawRect(shown, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix toImage = new Matrix();
        getImageMatrix().invert(toImage);
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toImage.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = hit(p[0], p[1], toImage.mapRadius(24 * getResources().getDisplayMetrics().density));
                break;
            case MotionEvent.ACTION_MOVE:
                drag(p[0] - lastX, p[1] - lastY);
                invalidate();
                break;
            default:
                dragging = -1;
                break;
        }
        lastX = p[0];
        lastY = p[1];
        return dragging != -1;
    }

    private int hit(float x, float y, float reach) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        return frame.contains(x, y) ? 4 : -1;
    }

    private void drag(float dx, float dy) {
        if (dragging == 4) {
            dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
            dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
            frame.offset(dx, dy);
            return;
        }
        if (dragging < 0) {
            return;
        }
        boolean left = dragging == 0 || dragging == 3;
        boolean top = dragging == 0 || dragging == 1;
        float width = frame.width() + (left ? -dx : dx);
        float height = frame.height() + (top ? -dy : dy);
        if (mode == CropMode.CUSTOM) {
            height = width * ratioY / ratioX;
        }
        float min = 16;
        if (width < min || height < min) {
            return;
        }
        float newLeft = left ? frame.right - width : frame.left;
        float newTop = top ? frame.bottom - height : frame.top;
        if (newLeft < 0 || newTop < 0 || newLeft + width > bitmap.getWidth() || newTop + height > bitmap.getHeight()) {
            return;
        }
        frame.set(newLeft, newTop, newLeft + width, newTop + height);
    }
}
