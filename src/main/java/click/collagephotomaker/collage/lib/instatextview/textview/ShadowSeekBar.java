/*
 * Draws a bar of 37 ticks with ten stops that can be picked, a thin thumb on the bar and, above
 * it, the shadow bitmap of the selected stop, and lets the user drag to pick a stop. init turns
 * the dp sizes into pixels once, and loadShadows fills the ten bitmaps that onDraw reads by
 * currentIndex. onTouchEvent maps each move to the nearest stop, and a new stop updates
 * currentIndex at once and posts the listener call. It then starts animateTo, whose runnables step
 * thumbX on the Handler until it snaps to the stop's x.
 */
package click.collagephotomaker.collage.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import click.collagephotomaker.R;

import unnamed.DefaultEasing;
import unnamed.Easing;
import unnamed.DensityUtils;
import unnamed.ImageDecodeUtils;

public class ShadowSeekBar extends View {

    private Easing easing = new DefaultEasing();
    /**
     * 37 ticks are 9 gaps of 4 ticks plus one, so the long ticks at i = 0, 4, ..., 36 sit exactly
     * on the ten stops at multiples of barWidth / 9.
     */
    private int tickCount = 10 * 4 - 3;
    /**
     * These sizes start in dp, and init replaces each with its pixel value.
     */
    private int thumbWidth = 3;
    private int thumbHeight = 30;
    private int longTickLength = 15;
    private int shortTickLength = 8;
    private int tickStrokeWidth = 1;
    private int barStrokeWidth = 2;
    private int barHeight = 30;
    private int thumbSize = 30;
    private int bitmapHeight = 23;
    /**
     * barTop (30dp) exceeds bitmapHeight (23dp), so the shadow bitmap drawn from y 0 stays above
     * the bar.
     */
    private int barTop = 30;

    private boolean touching;
    private Paint barPaint = new Paint();
    private Paint thumbPaint = new Paint();
    /**
     * Reused by each onDraw call, which rewrites their coordinates for the bar, every tick and the
     * thumb.
     */
    private PointF startPoint;
    private PointF endPoint;
    private RectF indicatorRect;
    private RectF bitmapRect;
    /**
     * Selected stop (0-9); picks the bitmap onDraw shows and is compared against each new touch.
     */
    private int currentIndex = 0;
    /**
     * Ends at 10 when the stop search in onTouchEvent finds no stop within reach.
     */
    private int hoverIndex = 0;
    private int touchX;
    /**
     * Thumb x in pixels, measured from the bar's left end after onDraw's translate.
     */
    private int thumbX = 0;
    /**
     * True while animateTo's runnables run; onTouchEvent selects no new stop meanwhile.
     */
    private boolean animating;
    /**
     * Bound to the looper of the thread that builds the view; it runs the animation steps and the
     * listener calls.
     */
    private Handler handler = new Handler();
    private OnShadowSelectedListener listener;
    private Bitmap[] shadowBitmaps;

    public ShadowSeekBar(Context context) {
        this(context, null);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void scrollBy(double dx, double dy) {

        // The compound assignment narrows the sum to int, so fractions are dropped on each step,
        // and dy moves nothing; animateTo's last step sets the exact position.
        thumbX += dx;
        invalidate();
    }


    private void init() {

        thumbWidth = DensityUtils.dpToPx(getContext(), thumbWidth);
        thumbHeight = DensityUtils.dpToPx(getContext(), thumbHeight);
        longTickLength = DensityUtils.dpToPx(getContext(), longTickLength);
        shortTickLength = DensityUtils.dpToPx(getContext(), shortTickLength);
        tickStrokeWidth = DensityUtils.dpToPx(getContext(), tickStrokeWidth);
        barStrokeWidth = DensityUtils.dpToPx(getContext(), barStrokeWidth);
        barHeight = DensityUtils.dpToPx(getContext(), barHeight);
        thumbSize = DensityUtils.dpToPx(getContext(), thumbSize);
        bitmapHeight = DensityUtils.dpToPx(getContext(), bitmapHeight);
        barTop = DensityUtils.dpToPx(getContext(), barTop);

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));

        startPoint = new PointF();
        endPoint = new PointF();
        indicatorRect = new RectF();
        bitmapRect = new RectF();
    }

    /**
     * Leaves half a thumb on each side, so a bitmap centered on the first or last stop stays
     * inside the view.
     */
    private int getBarWidth() {
        return getWidth() - thumbSize;
    }

    /**
     * Must run before the first onDraw, which indexes shadowBitmaps directly. Asset 01.png becomes
     * stop 0, and so on up to 10.png for stop 9.
     */
    public void loadShadows() {
        shadowBitmaps = new Bitmap[10];
        shadowBitmaps[0] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/01.png");
        shadowBitmaps[1] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/02.png");
        shadowBitmaps[2] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/03.png");
        shadowBitmaps[3] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/04.png");
        shadowBitmaps[4] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/05.png");
        shadowBitmaps[5] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/06.png");
        shadowBitmaps[6] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/07.png");
        shadowBitmaps[7] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/08.png");
        shadowBitmaps[8] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/09.png");
        shadowBitmaps[9] = ImageDecodeUtils.decodeAsset(getResources(), "text/shadows/10.png");
    }

    /**
     * x is a distance to travel, not a target, and index is the thumbX in pixels that the last
     * step snaps to.
     */
    protected void animateTo(float x, float y, double duration, final int index) {

        final double deltaX = (double)x;
        final double deltaY = (double)y;
        final long start = System.currentTimeMillis();

        animating = true;

        handler.post(new Runnable() {

            // Offsets already applied, so each frame moves only by the change in the eased offset.
            double lastX = 0.0;
            double lastY = 0.0;

            public void run() {

                // Clamps the elapsed time, so the last frame evaluates the curve exactly at
                // duration.
                double now = Math.min(duration, System.currentTimeMillis() - start);
                double dx = easing.ease(now, 0, deltaX, duration);
                double dy = easing.ease(now, 0, deltaY, duration);
                scrollBy(dx - lastX, dy - lastY);
                lastX = dx;
                lastY = dy;

                // Reposts itself until duration elapses; the last frame clears animating and snaps
                // thumbX, absorbing the rounding from scrollBy.
                if(now < duration) {
                    handler.post(this);
                }
                else {
                    animating = false;
                    thumbX = index;
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shifts the origin right by half a thumb so that stop 0 and its bitmap, centered at x 0,
        // are not clipped.
        canvas.translate(thumbSize / 2.0f, 0);

        startPoint.x = 0;
        startPoint.y = barTop + barHeight / 2.0f;
        endPoint.x = getBarWidth();
        endPoint.y = barTop + barHeight / 2.0f;
        barPaint.setStrokeWidth(barStrokeWidth);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, barPaint);

        barPaint.setStrokeWidth(tickStrokeWidth);

        for(int i = 0 ; i < tickCount ; i++) {
            // Example: with a bar width of 360 px, ticks are 10 px apart and long ticks fall at 0,
            // 40, ..., 360, matching the stops at 360 / 9 = 40 px.
            float x = (getBarWidth() / (float)(tickCount - 1)) * i;

            if(i % 4 == 0) {

                startPoint.y = barTop + (barHeight - longTickLength) / 2.0f;
                endPoint.y = startPoint.y + longTickLength;
            }
            else {

                startPoint.y = barTop + (barHeight - shortTickLength) / 2.0f;
                endPoint.y = startPoint.y + shortTickLength;
            }

            startPoint.x = x;
            endPoint.x = x;
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, barPaint);
        }


        indicatorRect.set(thumbX - thumbWidth / 2.0f, barTop, thumbX + thumbWidth / 2.0f, barTop + thumbHeight);
        canvas.drawRoundRect(indicatorRect, thumbWidth / 2.0f, thumbWidth / 2.0f, thumbPaint);

        // Scales the bitmap into a thumbSize-wide box at the top that follows thumbX, while
        // currentIndex already shows the new stop.
        bitmapRect.set(thumbX - thumbSize / 2.0f, 0.0f, thumbX + thumbSize / 2.0f, bitmapHeight);

        Bitmap bitmap = shadowBitmaps[currentIndex];

        if(bitmap != null && !bitmap.isRecycled()) {

            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Returning true after ACTION_DOWN makes the view receive the following move and up
        // events.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {

            touching = true;
        }
        else if (e.getAction() == MotionEvent.ACTION_UP) {

            touching = false;
        }
        else if (e.getAction() == MotionEvent.ACTION_MOVE) {

            // The stops are drawn shifted right by half the thumb, as onDraw translates the canvas.
            touchX = Math.round(e.getX() - thumbSize / 2.0f);
            float touchedX = -1.0f;

            // Takes the first stop within half a spacing of the touch. Example: a bar width of 900
            // gives a spacing of 100; touchX 140 is 40 from stop 1, under 50, so stop 1 at x 100
            // is chosen.
            for(hoverIndex = 0 ; hoverIndex < 10 ; hoverIndex++) {

                float x = (getBarWidth() / 9.0f) * hoverIndex;

                if(Math.abs(touchX - x) < getBarWidth() / 9.0f / 2.0f) {

                    touchedX = x;
                    break;
                }
            }

            // Only moves select a stop, so a tap without movement changes nothing; a move onto the
            // current stop or during a slide is ignored.
            if(!animating && touchedX != -1.0f && hoverIndex != currentIndex) {

                currentIndex = hoverIndex;
                final int selectedIndex = hoverIndex;

                // The listener is called on a later message with the stop selected now.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) listener.onShadowSelected(selectedIndex);
                    }
                });

                // Passes the distance from the current thumbX and the stop's rounded x as the snap
                // target, over 80 ms.
                animateTo(touchedX - thumbX, 0.0f, 80, Math.round(touchedX));
            }
        }

        return touching;
    }

    public void setListener(OnShadowSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Jumps without animation and without a listener call; the x comes from the current width, so
     * it lands on the stop only once the view has been laid out.
     */
    public void setNowPosition(int index) {

        currentIndex = index;
        thumbX = Math.round((getBarWidth() / 9.0f) * index);
        invalidate();
    }

    public static interface OnShadowSelectedListener {
        public void onShadowSelected(int index);
    }
}
