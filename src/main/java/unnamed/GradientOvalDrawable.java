/*
 * Draws an oval, rotatable about its centre, using a vertical six-stop gradient. Each colour is
 * composited over the current colour of a ColorStateList tint, and the shader is rebuilt in draw
 * whenever a bounds, tint or state change has marked it dirty. The package-visible fields paint,
 * oval and bounds are used by draw but never created here, so the owner must set them before the
 * first draw.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;

class GradientOvalDrawable extends Drawable {

    private int colorStart;
    private int colorMid;
    private int colorMidEnd;
    private int colorEnd;
    Paint paint;
    float radius;
    private float rotation;
    private boolean shaderDirty;
    private int currentColor;
    private ColorStateList tint;
    RectF oval;
    Rect bounds;

    /*package*/final void setRotation(float rotation) {
        // Only a changed angle triggers a redraw.
        if (rotation != this.rotation) {
            this.rotation = rotation;
            invalidateSelf();
        }
    }

    void setTint(ColorStateList tint) {
        if (tint != null) {
            // currentColor becomes the tint's colour for the current state, with the old value as
            // the fallback; a null tint leaves currentColor unchanged.
            this.currentColor = tint.getColorForState(getState(), this.currentColor);
        }
        this.tint = tint;
        shaderDirty = true;
        invalidateSelf();
    }

    private Shader createShader() {
        final Rect bounds = this.bounds;

        copyBounds(bounds);
        // offsetProportion is the radius as a fraction of the height. With radius 10 and height
        // 100, the stops are 0, 0.1, 0.5, 0.5, 0.9 and 1. The two middle colours are colorMid and
        // colorMidEnd with their alpha cleared, so each half fades to plain currentColor at the
        // centre.
        final float offsetProportion = radius / bounds.height();
        final int[] colors;
        final float[] stops;

        colors = new int[] {
                ColorUtils.compositeColors(colorStart, currentColor),
                ColorUtils.compositeColors(colorMid, currentColor),
                ColorUtils.compositeColors(ColorUtils.setAlphaComponent(colorMid, 0), currentColor),
                ColorUtils.compositeColors(ColorUtils.setAlphaComponent(colorMidEnd, 0), currentColor),
                ColorUtils.compositeColors(colorMidEnd, currentColor),
                ColorUtils.compositeColors(colorEnd, currentColor),
        };
        stops = new float[] {
                0f,
                offsetProportion,
                0.5f,
                0.5f,
                1f - offsetProportion,
                1f,
        };

        // The gradient runs from the top to the bottom of the bounds, and CLAMP holds the end
        // colours beyond them.
        return new LinearGradient(0, bounds.top, 0, bounds.bottom, colors, stops, Shader.TileMode.CLAMP);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = this.bounds;
        final Paint paint = this.paint;

        if (shaderDirty) {
            paint.setShader(createShader());
            shaderDirty = false;
        }

        // Insetting by half the stroke width on each side keeps the whole stroke inside the
        // bounds.
        final float strokeWidth = paint.getStrokeWidth() / 2f;

        final RectF oval;
        oval = this.oval;
        copyBounds(bounds);
        oval.set(bounds);

        oval.left += strokeWidth;
        oval.top += strokeWidth;
        oval.right -= strokeWidth;
        oval.bottom -= strokeWidth;


        // Rotates about the oval's centre; save and restore keep the rotation from affecting later
        // drawing on the canvas.
        canvas.save();
        canvas.rotate(rotation, oval.centerX(), oval.centerY());

        canvas.drawOval(oval, paint);

        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // Any positive radius reports TRANSLUCENT; zero or a negative radius reports TRANSPARENT.
        return radius > 0f ? PixelFormat.TRANSLUCENT : PixelFormat.TRANSPARENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Stateful when the tint varies by state, so the view passes state changes to
        // onStateChange.
        return (tint != null && tint.isStateful()) || super.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        shaderDirty = true;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // The same padding on all four sides, the radius rounded; for example, 2.5 gives 3.
        final int top = Math.round(radius);
        padding.set(top, top, top, top);
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (tint != null) {
            final int targetColor = tint.getColorForState(state, currentColor);
            if (targetColor != currentColor) {
                shaderDirty = true;
                currentColor = targetColor;
            }
        }
        // Returns true whenever the shader is dirty: either from a colour change here or from an
        // earlier bounds or tint change not yet drawn.
        if (shaderDirty) {
            invalidateSelf();
        }
        return shaderDirty;
    }
}
