/*
 * Detects a two-finger twist and reports its step angle in degrees. It starts when a second finger
 * comes down, unless either finger is within the edge slop of the screen edge; in that case it
 * waits for a move with both fingers clear of the edge. In progress, moves call onRotate under the
 * same pressure filter, and the current event becomes the new baseline only when onRotate returns
 * true. A finger lift or a cancel ends the gesture, calling onRotateEnd only if it was not an edge
 * start, and resets.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector extends TwoPointerGestureDetector {

    private final RotateListener listener;
    /**
     * True while the gesture began too near an edge; it stops onRotateBegin and onRotateEnd.
     */
    private boolean edgeTouch;

    public RotateGestureDetector(Context context, RotateListener listener) {
        super(context);
        this.listener = listener;
    }

    public float getRotationDelta() {
        // Previous angle of the pointer 0 to pointer 1 line minus its current angle, in degrees.
        // For example, a line that was (100, 0), or 0°, and is now (0, 100), or 90°, gives −90. It
        // is not wrapped, so crossing ±180° can give a jump near 360.
        return (float) ((180 * (Math.atan2(previousDeltaY, previousDeltaX) - Math.atan2(currentDeltaY, currentDeltaX))) / Math.PI);
    }

    @Override
    protected void reset() {
        super.reset();
        // Clears the edge flag too, so a new gesture isn't blocked by an old edge start.
        edgeTouch = false;
    }

    @Override
    protected void onInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE:
                updateEvents(event);
                // The same pressure filter as moves: a move whose pressure ratio is 0.67 or less
                // is not reported, and the angle keeps measuring from the older event.
                if (pressure / prevPressure > 0.67f) {
                    if (listener.onRotate(this)) {
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                updateEvents(event);
                // updateEvents runs first, so the last step is computed while the lifting finger
                // is still part of the event.
                if (!edgeTouch) {
                    listener.onRotateEnd(this);
                }
                reset();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (!edgeTouch) {
                    listener.onRotateEnd(this);
                }
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStartEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Any half-finished state is dropped, then the event with both fingers becomes the
                // baseline for the first delta.
                reset();
                previousEvent = MotionEvent.obtain(event);
                timeDelta = 0;
                updateEvents(event);
                edgeTouch = isEdgeTouch(event);
                if (!edgeTouch) {
                    inProgress = listener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (edgeTouch) {
                    // Checked again on every move, so the rotation can start late once both
                    // fingers leave the edge band.
                    edgeTouch = isEdgeTouch(event);
                    if (!edgeTouch) {
                        inProgress = listener.onRotateBegin(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!edgeTouch) {
                }
                break;
            default:
                break;
        }
    }

    public interface RotateListener {

        void onRotateEnd(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);
    }

    public static class SimpleRotateListener implements RotateListener {
        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }
    }
}
