/*
 * Follows the centroid of all fingers and reports how far it moved to a MoveListener. A down
 * resets the detector and stores the first event; the next move asks onMoveBegin whether to start.
 * While in progress, each move recomputes delta, and onMove is only called when the pressure ratio
 * passes 0.67. When onMove returns true, the current event becomes the new previous one, so later
 * deltas are measured from it. ACTION_UP or ACTION_CANCEL ends the gesture and resets.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector extends TouchGestureDetector {
    private final MoveListener listener;
    /**
     * A shared (0, 0) returned as the delta when the finger count changes between events.
     */
    private static final PointF zeroPoint = new PointF();
    private PointF delta = new PointF();
    private PointF totalMove = new PointF();
    private PointF currentCenter;
    private PointF previousCenter;

    public MoveGestureDetector(Context context, MoveListener listener) {
        super(context);
        this.listener = listener;
    }

    private PointF getCenter(MotionEvent event) {
        // A null event gives (0, 0) instead of dividing by a zero pointer count.
        if(event == null)
            return new PointF();
        float x = 0;
        float y = 0;
        int pc = event.getPointerCount();
        for(int i=0; i<pc; ++i){
            x += event.getX(i);
            y += event.getY(i);
        }
        // Average of all pointers. For example, (0, 0) and (100, 50) give (50, 25).
        return new PointF(x/pc, y/pc);
    }

    public PointF getDelta() {
        return delta;
    }

    @Override
    protected void onInProgressEvent(int actionCode, MotionEvent event) {
        switch(actionCode){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onMoveEnd(this);
                reset();
                break;

            case MotionEvent.ACTION_MOVE:
                updateEvents(event);
                // Skips moves where pressure drops sharply. For example, 0.5 after 0.8 is 0.625,
                // so onMove is not called and delta keeps growing from the older event.
                if(pressure / prevPressure > 0.67f){
                    if(listener.onMove(this)){
                        // The old copy is recycled before it is replaced so its pooled MotionEvent
                        // is returned.
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void updateEvents(MotionEvent currentEvent) {
        MotionEvent previousEvent = this.previousEvent;
        // Needs a stored previous event; onStartEvent's down branch sets one before calling this.
        if(currentEvent == null || previousEvent == null){
            return;
        }
        super.updateEvents(currentEvent);

        previousEvent = this.previousEvent;

        currentCenter = getCenter(currentEvent);
        previousCenter = getCenter(previousEvent);

        // Adding or lifting a finger moves the centroid with no real drag, so delta is zero
        // instead of a jump.
        if(previousEvent.getPointerCount() != currentEvent.getPointerCount()){
            delta = zeroPoint;
        }else {
            delta = new PointF(currentCenter.x - previousCenter.x,
                               currentCenter.y - previousCenter.y);
        }
        // Adds up every delta, including ones onMove didn't consume.
        totalMove.x += delta.x;
        totalMove.y += delta.y;
    }

    @Override
    protected void onStartEvent(int actionCode, MotionEvent event) {
        switch(actionCode){
            case MotionEvent.ACTION_DOWN:
                reset();
                // The copy is kept because the framework may reuse the passed event after
                // dispatch.
                previousEvent = MotionEvent.obtain(event);
                timeDelta = 0;
                updateEvents(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture starts on the first move after a down, and only if onMoveBegin
                // agrees; the default listener always does.
                inProgress = listener.onMoveBegin(this);
                break;
        }
    }

    /**
     * Default listener: it starts every move but consumes none, so deltas keep building up from
     * the first event.
     */
    public static class SimpleMoveListener implements MoveListener {
        @Override
        public void onMoveEnd(MoveGestureDetector detector) {}

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }
    }

    public interface MoveListener {

        void onMoveEnd(MoveGestureDetector detector);
        boolean onMove(MoveGestureDetector detector);
        boolean onMoveBegin(MoveGestureDetector detector);

    }
}
