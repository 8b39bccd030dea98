package click.collagephotomaker.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ImageSource;
import unnamed.PuzzleImageView;

/**
 * Soft shadows behind the cells of a collage, shown under the collage view and drawn into the
 * saved image as well.
 */
public class ShadowBackgroundView extends View {
    private ImageSource puzzle;
    /** The rounding of the cells, as a part of their shorter side. */
    private float layoutRound;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float offset;

    public ShadowBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Shadows sit 3 dp right of and below their cells.
        offset = 3 * density;
        paint.setColor(Color.argb(140, 0, 0, 0));
        paint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));
        // BlurMaskFilter is not applied on a hardware-accelerated canvas, so this view draws in
        // software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setPuzzle(ImageSource puzzle) {
        this.puzzle = puzzle;
        invalidate();
    }

    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCells(canvas);
    }

    /**
     * Draws the shadows into an image of outW x outH made from a collage shown at viewW x viewH,
     * shrunk about the centre by the rates as the collage is for its padding.
     */
    public void drawShadow(Canvas canvas, float widthRate, float heightRate, float padding,
                           int outW, int outH, int viewW, int viewH) {
        // Save and restore leave the caller's canvas as it was.
        canvas.save();
        // Transforms are applied last-first: view coordinates are scaled to the output, then
        // shrunk about its centre. View 500, output 1000, rate 0.9: point 500 goes to 1000, then
        // to 500 + 0.9 * 500 = 950.
        canvas.scale(widthRate, heightRate, outW / 2f, outH / 2f);
        canvas.scale(outW / (float) viewW, outH / (float) viewH);
        drawCells(canvas);
        canvas.restore();
    }

    private void drawCells(Canvas canvas) {
        if (puzzle == null) {
            return;
        }
        RectF rect = new RectF();
        for (PuzzleImageView cell : puzzle.getImageLayouts()) {
            cell.getInnerRect(rect);
            // The offset is in view pixels; drawShadow scales it with the cells.
            rect.offset(offset, offset);
            // With layoutRound 0.1 and a 200 x 300 cell, the radius is 20.
            float radius = layoutRound * Math.min(rect.width(), rect.height());
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
