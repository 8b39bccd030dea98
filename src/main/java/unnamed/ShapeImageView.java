/*
 * Image view that can draw its bitmap masked to a circle or a rounded rectangle, fill that shape
 * with a plain colour when it has no bitmap, or fall back to normal image drawing. onDraw picks
 * the mode from circleState, which wins over filletState, and from radius. It then builds a masked
 * copy of the bitmap on each frame, draws it into a centred square and recycles the copy. The
 * setters only store values and do not invalidate; setImageBitmap is the one that requests a
 * redraw. A border is stroked only outside circle mode.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import click.collagephotomaker.collage.lib.view.image.IgnoreRecycleImageView;

public class ShapeImageView extends IgnoreRecycleImageView {

    int borderColor = 0;
    float borderWidth = 5;
    RectF borderRect = new RectF();
    int imageColor = 0;
    boolean circleState = false;
    boolean filletState = false;
    boolean showBorder = false;
    /**
     * Shared by every drawing path; each path resets it first, because the mask helpers leave a
     * transfer mode set on it.
     */
    Paint paint = new Paint();
    int radius = 0;
    /**
     * Last usable bitmap given to setImageBitmap; the shape modes draw from this, not from the
     * drawable held by the base view.
     */
    Bitmap sourceBitmap = null;

    public ShapeImageView(Context context) {
        super(context);
    }

    /**
     * Masks the bitmap to a rectangle with fixed 10 px corners: the opaque shape is drawn first,
     * then SRC_IN keeps the bitmap's pixels only where the shape is, so the grey colour never
     * shows.
     */
    private Bitmap roundedRect(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.reset();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(new RectF(rect), 10, 10, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The circle's diameter is the bitmap's shorter side, centred on the bitmap.
     */
    private Bitmap circle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.reset();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // This local hides the radius field and holds the diameter; for a 300 by 200 bitmap it is
        // 200, giving a circle of radius 100.
        int radius = Math.min(bitmap.getWidth(), bitmap.getHeight());
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, radius / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Same masking as roundedRect, but the corner radius comes from the radius field; circle mode
     * uses this only when that field is non-zero.
     */
    private Bitmap radiusRect(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.reset();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        bitmap.getWidth();
        RectF rectf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectf, this.radius, this.radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public boolean getCircleState() {
        return circleState;
    }

    public boolean getFilletState() {
        return filletState;
    }

    public int getImageColor() {
        return imageColor;
    }

    public int getRadius() {
        return radius;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (!circleState) {
            if (filletState) {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    Bitmap bitmap = roundedRect(sourceBitmap);
                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    new Rect(0, 0, getWidth(), getWidth());
                    // A centred square whose side is the shorter view side: a 300 by 200 view
                    // gives (50, 0, 250, 200) and a 200 by 300 view gives (0, 50, 200, 250); the
                    // masked bitmap is stretched into it.
                    Rect mainRect = getWidth() > getHeight() ? new Rect((getWidth() - getHeight()) / 2, 0, getHeight() + (getWidth() - getHeight()) / 2, getHeight()) : new Rect(0, (getHeight() - getWidth()) / 2, getWidth(), getWidth() + (getHeight() - getWidth()) / 2);
                    paint.reset();
                    canvas.drawBitmap(bitmap, rect, mainRect, paint);
                    // The masked copy is freed at once, since a new one is made on every draw.
                    if (bitmap != sourceBitmap && bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } else if (imageColor != 0) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(imageColor);
                    canvas.drawRoundRect(new RectF(new Rect(0, 0, getWidth(), getHeight())), 10, 10, paint);
                }
            } else {
                // Plain mode draws through the base image view, and only when a usable bitmap was
                // set.
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    super.onDraw(canvas);
                }
            }
            if (showBorder) {
                borderRect.left = 0;
                borderRect.top = 0;
                borderRect.right = getWidth();
                borderRect.bottom = getHeight();
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(borderColor);
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is centred on the view's edge, so about half of borderWidth lies
                // outside the view's bounds.
                paint.setStrokeWidth(borderWidth);
                canvas.drawRect(borderRect, paint);
            }
        } else {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                Bitmap bitmap;
                // A zero radius gives a true circle; any other value gives a rectangle with
                // corners of that radius.
                if (radius == 0) {
                    bitmap = circle(sourceBitmap);
                } else {
                    bitmap = radiusRect(sourceBitmap);
                }
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                new Rect(0, 0, getWidth(), getWidth());
                Rect mainRect = getWidth() > getHeight() ? new Rect((getWidth() - getHeight()) / 2, 0, getHeight() + (getWidth() - getHeight()) / 2, getHeight()) : new Rect(0, (getHeight() - getWidth()) / 2, getWidth(), getWidth() + (getHeight() - getWidth()) / 2);
                paint.reset();
                canvas.drawBitmap(bitmap, rect, mainRect, paint);
                if (bitmap != sourceBitmap && bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else if (imageColor != 0) {
                paint.reset();
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(imageColor);
                // The colour circle uses half the shorter view side as its radius and is centred
                // in the view.
                int radius = getWidth() > getHeight() ? getHeight() : getWidth();
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius / 2, paint);
            }
        }

    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCircleState(boolean circleState) {
        this.circleState = circleState;
    }

    public void setFilletState(boolean filletState) {
        this.filletState = filletState;
    }

    /**
     * A null or recycled bitmap clears the base view's image but leaves sourceBitmap as it was.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            sourceBitmap = bitmap;
            super.setImageBitmap(bitmap);
        } else {
            super.setImageBitmap(null);
        }
        invalidate();
    }

    public void setImageColor(int imageColor) {
        this.imageColor = imageColor;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }
}
