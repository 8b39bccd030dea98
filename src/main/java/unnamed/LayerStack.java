/*
 * Keeps an ordered list of decorative layers that frame a styled text block and draws them around
 * it. Each layer works out its own rectangle, relative to the text origin, from its sourceBounds
 * and from measurements taken from the host layout. addLayers fixes the drawing order.
 * updateBounds lays out every layer and merges the results into one union rect. draw then offsets
 * each layer rect by the given left and top, so updateBounds must run before draw. setAlpha passes
 * the alpha to every layer, and clear releases the drawables before emptying the list.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class LayerStack {
    private StyledTextLayout owner;
    private List<Layer> layers;
    /**
     * Holds only the alpha last passed to setAlpha, so that getAlpha can report it; nothing is
     * drawn with this paint.
     */
    private Paint paint;
    /**
     * Union of all layer rectangles in text-relative pixels, recomputed in place by updateBounds;
     * getBounds hands out this same instance.
     */
    private Rect bounds;

    public LayerStack(StyledTextLayout owner) {
        bounds = new Rect();
        this.owner = owner;
        layers = new ArrayList<>();
        paint = new Paint();
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public Rect getBounds() {
        return bounds;
    }

    public void updateBounds() {
        if (layers == null) {
            return;
        }

        // A running value of exactly 0 counts as not yet set and is taken from the next layer, so
        // lefts 0 then 5 give 5 while lefts -10 then 20 give -10. Example: rects (0,0,100,50) and
        // (-10,-5,110,60) merge to (-10,-5,110,60).
        float left = 0;
        float right = 0;
        float top = 0;
        float bottom = 0;

        try {
            for (Layer layer : layers) {
                // Each layer must lay itself out before its rectangle is read, because
                // layoutBounds writes the rect that getBounds returns.
                layer.layoutBounds();
                if (left == 0) left = layer.getBounds().left;
                if (right == 0) right = layer.getBounds().right;
                if (top == 0) top = layer.getBounds().top;
                if (bottom == 0) bottom = layer.getBounds().bottom;

                if (left > layer.getBounds().left) left = layer.getBounds().left;
                if (right < layer.getBounds().right) right = layer.getBounds().right;
                if (top > layer.getBounds().top) top = layer.getBounds().top;
                if (bottom < layer.getBounds().bottom) bottom = layer.getBounds().bottom;
            }
        } catch (Exception e) {
            // A failing layer stops the loop, but the values gathered so far still go into bounds
            // below.
            e.printStackTrace();
        }

        // Float edges are truncated toward zero when stored in the integer rect.
        bounds.set((int) left, (int) top, (int) right, (int) bottom);
    }

    public void setAlpha(int alpha) {
        // Every current layer's drawable gets the same alpha; layers added afterward keep their
        // drawable's own alpha.
        paint.setAlpha(alpha);
        for (Layer layer : layers) {
            layer.setAlpha(alpha);
        }
    }

    /**
     * Layers are drawn in list order, so later ones paint over earlier ones; left and top shift
     * the text-relative layer rects to canvas positions.
     */
    public void draw(Canvas canvas, int left, int top) {
        if (layers == null) return;
        try {
            for (Layer layer : layers) {
                layer.draw(canvas, left, top);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addLayers(
            ImageLayer backgroundLayer,
            VerticalTextLayer verticalTextLayer,
            MirrorLayer mirrorLayer,
            HorizontalTextLayer horizontalTextLayer,
            BelowLayer belowLayer
    ) {
        // Null arguments are skipped. The order background, vertical, mirror, horizontal, below
        // becomes the drawing order, and repeated calls append after the existing layers.
        if (backgroundLayer != null) {
            layers.add(backgroundLayer);
        }
        if (verticalTextLayer != null) {
            layers.add(verticalTextLayer);
        }
        if (mirrorLayer != null) {
            layers.add(mirrorLayer);
        }
        if (horizontalTextLayer != null) {
            layers.add(horizontalTextLayer);
        }
        if (belowLayer != null) {
            layers.add(belowLayer);
        }
    }

    public void clear() {
        if (layers != null) {
            for (Layer layer : layers) {
                // Each drawable is released before the list is emptied; updateBounds on the empty
                // list then resets bounds to (0,0,0,0).
                layer.release();
            }
        }
        layers.clear();
        updateBounds();
    }

    /**
     * Places the drawable under the text: sourceBounds.left and right inset it from the text
     * edges, top is the gap below the text and bottom is its height. Example: text 200x40 and
     * sourceBounds (10,5,10,8) give (10,45,190,53).
     */
    public static class BelowLayer extends Layer {

        @Override
        public void layoutBounds() {
            float left = sourceBounds.left;
            float top = sourceBounds.top + host.getTextBounds().height();
            float right = host.getTextBounds().width() - sourceBounds.left - sourceBounds.right + left;
            float bottom = top + sourceBounds.bottom;
            bounds.set(left, top, right, bottom);
        }
    }

    public static class VerticalTextLayer extends Layer {
        public VerticalTextLayer(StyledTextLayout host, Drawable drawable, RectF sourceBounds) {
            this.host = host;
            this.drawable = drawable;
            // Only left is converted from dp to pixels; top, right and bottom stay as factors that
            // layoutBounds multiplies by the text size.
            this.sourceBounds = new RectF(DensityUtils.dpToPx(host.getContext(), sourceBounds.left), sourceBounds.top, sourceBounds.right, sourceBounds.bottom);
            bounds = new RectF();
        }

        @Override
        public void layoutBounds() {
            Rect textBounds = new Rect();
            String text = host.getText();
            host.getTextPaint().getTextBounds(text, 0, text.length(), textBounds);

            // ascent is the distance from the baseline up to the top of the measured text.
            int ascent = -textBounds.top;
            float hSpaceBetweenLine = sourceBounds.right * host.getTextPaint().getTextSize();
            float vSpaceBetweenLine = sourceBounds.top * host.getTextPaint().getTextSize();

            // The drawable ends at sourceBounds.left and extends leftward by bottom times
            // hSpaceBetweenLine; vertically it spans ascent+vSpaceBetweenLine to that plus
            // hSpaceBetweenLine. Example: text size 40, ascent 30 and sourceBounds (8,0.5,0.25,2)
            // give (-12,50,8,60).
            float right = sourceBounds.left;
            float left = right - sourceBounds.bottom * hSpaceBetweenLine;

            int bottom = (int) vSpaceBetweenLine + ascent;
            int top = ascent + (int) (vSpaceBetweenLine + hSpaceBetweenLine);

            // The variable named bottom holds the smaller y and is passed as the rect's top.
            bounds.set((int) left, bottom, (int) right, top);
        }
    }

    public static class HorizontalTextLayer extends Layer {
        public HorizontalTextLayer(StyledTextLayout host, Drawable drawable, RectF sourceBounds) {
            this.host = host;
            this.drawable = drawable;
            this.sourceBounds = new RectF(DensityUtils.dpToPx(host.getContext(), sourceBounds.left), sourceBounds.top, sourceBounds.right, sourceBounds.bottom);
            bounds = new RectF();
        }

        @Override
        public void layoutBounds() {
            Rect textBounds = new Rect();
            String text = host.getText();
            host.getTextPaint().getTextBounds(text, 0, text.length(), textBounds);

            int ascent = -textBounds.top;
            float hSpaceBetweenLetter = sourceBounds.right * host.getTextPaint().getTextSize();
            float vSpaceBetweenLetter = sourceBounds.bottom * hSpaceBetweenLetter;
            float vSpaceBetweenLine = sourceBounds.top * host.getTextPaint().getTextSize();
            // Starts sourceBounds.left pixels past the text's right edge and is bottom times
            // hSpaceBetweenLetter wide, with the same vertical span as VerticalTextLayer. Example:
            // text width 200, size 40 and sourceBounds (8,0.5,0.25,3) give left 208 and right 238.
            float left = host.getTextBounds().width() + sourceBounds.left;
            float right = vSpaceBetweenLetter + left;
            int bottom = (int) vSpaceBetweenLine + ascent;
            int top = ascent + (int) (hSpaceBetweenLetter + vSpaceBetweenLine);

            bounds.set((int) left, bottom, (int) right, top);
        }
    }


    /**
     * Mirrors BelowLayer above the text: sourceBounds.top is the gap and bottom the height, giving
     * a y range from -(top+bottom) to -top. Example: width 200 and sourceBounds (10,5,10,8) give
     * (10,-13,190,-5).
     */
    public static class MirrorLayer extends Layer {
        @Override
        public void layoutBounds() {
            float left = sourceBounds.left;
            float bottom = -(sourceBounds.top + sourceBounds.bottom);

            float right = host.getTextBounds().width() - sourceBounds.left - sourceBounds.right + left;
            float top = bottom + sourceBounds.bottom;

            bounds.set(left, bottom, right, top);
        }
    }

    public static class ImageLayer extends Layer {

        public ImageLayer(StyledTextLayout host, Drawable drawable, Rect sourceBounds) {
            this.host = host;
            this.drawable = drawable;
            // All four edges are converted from dp here, unlike the text layers, which convert
            // only the left edge.
            this.sourceBounds = new RectF(
                    DensityUtils.dpToPx(host.getContext(), sourceBounds.left),
                    DensityUtils.dpToPx(host.getContext(), sourceBounds.top),
                    DensityUtils.dpToPx(host.getContext(), sourceBounds.right),
                    DensityUtils.dpToPx(host.getContext(), sourceBounds.bottom));
            bounds = new RectF();
        }

        @Override
        public void layoutBounds() {
            // With no text the layer gets a fixed box at the origin, half of 30dp wide and 30dp
            // tall, though Layer.draw skips drawing while the text is empty.
            if (host.getText().length() == 0) {
                int s = DensityUtils.dpToPx(host.getContext(), 30.0F);
                bounds.set(0, 0, s / 2, s);
            } else {
                float left = sourceBounds.left;
                float top = sourceBounds.top;
                // The box starts at (left, top), and its far edges sit right and bottom pixels
                // beyond the text's width and height. Example: text 200x40 and pixel sourceBounds
                // (4,6,12,10) give (4,6,212,50).
                float right = left + (host.getTextBounds().width() - sourceBounds.left + sourceBounds.right);
                float bottom = top + (host.getTextBounds().height() - sourceBounds.top + sourceBounds.bottom);
                bounds.set(left, top, right, bottom);
            }
        }
    }

    /**
     * Subclasses set drawable, sourceBounds, bounds and host; layoutBounds must fill bounds
     * relative to the text origin before draw uses it.
     */
    public static abstract class Layer {
        protected Drawable drawable;
        protected RectF sourceBounds;
        protected RectF bounds;
        protected StyledTextLayout host;

        public RectF getBounds() {
            return bounds;
        }

        public abstract void layoutBounds();

        public void setAlpha(int alpha) {
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }

        public void draw(Canvas canvas, int left, int top) {
            if (canvas == null || drawable == null || bounds == null) {
                return;
            }
            if (host.getText().length() == 0) {
                return;
            }
            // Float bounds are truncated to ints before the offset is added.
            drawable.setBounds(
                    left + (int) bounds.left,
                    top + (int) bounds.top,
                    left + (int) bounds.right,
                    top + (int) bounds.bottom);
            drawable.draw(canvas);
        }

        /**
         * The bitmap of a BitmapDrawable is recycled, so it must not be drawn anywhere else
         * afterward; nulling drawable makes later setAlpha and draw calls on this layer do
         * nothing.
         */
        public void release() {
            drawable.setCallback(null);
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
            drawable = null;
        }
    }
}
