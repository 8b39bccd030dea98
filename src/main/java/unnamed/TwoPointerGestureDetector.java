/*
 * Adds two-finger geometry for the rotate detector. Each update stores the vector from pointer 0
 * to pointer 1 for both the previous and the current event. isEdgeTouch tests whether either
 * finger lies within the system edge slop of a screen edge, using screen coordinates.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoPointerGestureDetector extends TouchGestureDetector {
    protected float currentDeltaX;
    protected float currentDeltaY;
    protected float previousDeltaX;
    protected float previousDeltaY;
    private float maxY;
    private float maxX;
    private final float edgeSlop;
    private float prevAngle;
    private float prevDistance;


    public TwoPointerGestureDetector(Context context) {
        super(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        // System distance from the screen edge, scaled to this display's density; isEdgeTouch uses
        // it as the width of the edge band.
        edgeSlop = config.getScaledEdgeSlop();
    }


    protected static float getPointerX(MotionEvent event, int index) {
        // getX(index) is relative to the view, so the primary pointer's raw-to-view offset is
        // added. This assumes every pointer shares that offset. For example, rawX 150 and getX 100
        // give an offset of 50, so a pointer at x 200 maps to 250.
        float offset = event.getRawX() - event.getX();
        if(index < event.getPointerCount()){
            return offset + event.getX(index);
        }
        // A missing pointer reads as 0, which is inside the edge band whenever edgeSlop is
        // positive.
        return 0;
    }

    protected static float getPointerY(MotionEvent event, int index) {
        float offset = event.getRawY() - event.getY();
        if(index < event.getPointerCount()){
            return offset + event.getY(index);
        }
        return 0;
    }


    @Override
    protected abstract void onInProgressEvent(int actionCode, MotionEvent event);

    @Override
    protected void updateEvents(MotionEvent currentEvent) {
        super.updateEvents(currentEvent);
        MotionEvent previousEvent = this.previousEvent;
        prevAngle = -1;
        prevDistance = -1;
        
        // Reads pointer index 1 of both events, so both must hold two pointers.
        float px0 = previousEvent.getX(0);
        float py0 = previousEvent.getY(0);
        float dy1 = previousEvent.getY(1) - py0;
        float dx1 = previousEvent.getX(1) - px0;

        // deltaX is the x difference. For example, p0 (100, 100) and p1 (200, 150) give deltaX 100
        // and deltaY 50.
        previousDeltaX = dx1;
        previousDeltaY = dy1;

        float cx0 = currentEvent.getX(0);
        float cy0 = currentEvent.getY(0);
        float dy2 = currentEvent.getY(1) - cy0;
        float dx2 = currentEvent.getX(1) - cx0;

        // Paired with previousDeltaX/Y, these give getRotationDelta both line directions.
        currentDeltaX = dx2;
        currentDeltaY = dy2;

    }

    @Override
    protected abstract void onStartEvent(int actionCode, MotionEvent event);

    protected boolean isEdgeTouch(MotionEvent event) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Inner limits of the right and bottom bands. For example, a 1080 px width and a slop of
        // 24 give 1056, so a finger at x 1060 counts as an edge.
        maxX = metrics.widthPixels - edgeSlop;
        maxY = metrics.heightPixels - edgeSlop;

        float edge = edgeSlop;
        float edgeRight = maxX;
        float edgeBottom = maxY;
        float x0 = event.getRawX();
        float y0 = event.getRawY();
        float x1 = getPointerX(event, 1);
        float y1 = getPointerY(event, 1);

        boolean p0isEdge = x0 < edge || y0 < edge
                || x0 > edgeRight || y0 > edgeBottom;
        boolean p1isEdge = x1 < edge || y1 < edge
                || x1 > edgeRight || y1 > edgeBottom;

        boolean edgeTouch = false;
        // Either finger in the band is enough to count as an edge touch.
        if (p0isEdge && p1isEdge) {
            edgeTouch = true;
        } else if (p0isEdge || p1isEdge) {
            edgeTouch = true;
        } else {
            edgeTouch = false;
        }

        return edgeTouch;
    }
}
