/*
 * Draws a pointer marker: a stroked frame of the configured pointer size, centered at the bottom
 * or top edge, and a filled triangle in the rest of the height whose tip touches that frame.
 * setPointerSize and setPointToBottom must be called before layout, because only onSizeChanged
 * turns them into frameRect and path, and onDraw just paints those cached shapes. The color
 * setters do not invalidate, so new colors show on the next redraw.
 */
package click.collagephotomaker.collage.lib.sysbackground.widget.pointer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DensityUtils;

public class GalleryPointerView extends View {
    private Rect frameRect = new Rect();
    private int borderWidth = 0;
    private int borderColor = Color.BLACK;
    private int pointerHeight = 0;
    private int pointerWidth = 0;
    private Paint paint = new Paint();
    private Context context;

    private boolean pointToBottom = true;

    private int triangleColor = Color.BLUE;
    private Path path = new Path();

    public GalleryPointerView(Context context) {
        super(context);
        this.context = context;
    }

    public GalleryPointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GalleryPointerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setPointerSize(int width, int height) {
        pointerWidth = DensityUtils.dpToPx(context, width);
        pointerHeight = DensityUtils.dpToPx(context, height);
        // The stroke is a tenth of the shorter side, at least 1. A 40x30 pointer gives 3, while a
        // shorter side under 10 divides to 0 and is raised to 1.
        borderWidth = (pointerWidth > pointerHeight ? pointerHeight : pointerWidth) / 10;
        if (borderWidth == 0) {
            borderWidth = 1;
        }
        paint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        canvas.drawRect(frameRect, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(triangleColor);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centering example: w=100 and pointerWidth=40 give left 30 and right 70. The frame is
        // then inset by half the stroke, so the stroke, which is drawn centered on the edges,
        // stays inside the pointer area.
        frameRect.left = (w - pointerWidth) / 2;
        frameRect.right = frameRect.left + pointerWidth;
        if (pointToBottom) {
           frameRect.top = h - pointerHeight;
           frameRect.bottom = h;
        }
        else {
            frameRect.top = 0;
            frameRect.bottom = pointerHeight;
        }
        // With a one-pixel stroke the half-width inset is 0, so when pointing down only the bottom
        // edge is pulled in one pixel to keep it on screen.
        if (borderWidth == 1 && pointToBottom) {
            frameRect.bottom--;
        }
        else {
            frameRect.left += borderWidth / 2;
            frameRect.top += borderWidth / 2;
            frameRect.right -= borderWidth / 2;
            frameRect.bottom -= borderWidth / 2;
        }

        path.reset();
        // Dividing by 1.732 (about the square root of 3) and doubling gives the base of an
        // equilateral triangle whose height is the space beside the frame. For example, h=100 and
        // pointerHeight=30 give 70/1.732*2 = 80.8, truncated to 80.
        int triangleWidth = (int) (((h - pointerHeight) / 1.732) * 2.0);
        if (pointToBottom) {
            path.moveTo((w - triangleWidth) / 2, 0);
            path.lineTo(w / 2, h - pointerHeight);
            path.lineTo((w + triangleWidth) / 2, 0);
            path.lineTo((w - triangleWidth) / 2, 0);
        }
        else {
            path.moveTo((w - triangleWidth) / 2, h);
            path.lineTo(w / 2, pointerHeight);
            path.lineTo((w + triangleWidth) / 2, h);
            path.lineTo((w - triangleWidth) / 2, h);
        }
        path.close();
    }

    public void setItemBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setPointToBottom(boolean pointToBottom) {
        this.pointToBottom = pointToBottom;
    }

    public void setTriangleColor(int triangleColor) {
        this.triangleColor = triangleColor;
    }
}
