/*
 * Base for the gesture detectors. It keeps copies of the previous and current events, the time
 * between them and the pressure at each event's action pointer. onTouchEvent masks the action and
 * passes it to onStartEvent until a subclass sets inProgress, then to onInProgressEvent.
 * Subclasses store previousEvent when a gesture begins, and updateEvents does nothing without it.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

public abstract class TouchGestureDetector {

    protected MotionEvent previousEvent;
    protected MotionEvent currentEvent;
    protected float pressure;
    protected float prevPressure;

    protected boolean inProgress;
    protected long timeDelta;
    protected final Context context;

    public TouchGestureDetector(Context context) {
        this.context = context;
    }

    protected void reset() {
        if (previousEvent != null) {
            // Recycled copies must not be read again, so both references are cleared as well.
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        inProgress = false;
    }

    protected abstract void onInProgressEvent(int actionCode, MotionEvent event);

    protected void updateEvents(MotionEvent currentEvent) {
        MotionEvent previousEvent = this.previousEvent;
        // Without a stored previous event there is nothing to compare against, so nothing is
        // updated.
        if (currentEvent == null || previousEvent == null) {
            return;
        }

        if (this.currentEvent != null) {
            // The old copy is recycled before it is replaced so it goes back to the pool.
            this.currentEvent.recycle();
            this.currentEvent = null;
        }
        this.currentEvent = MotionEvent.obtain(currentEvent);
        timeDelta = currentEvent.getEventTime() - previousEvent.getEventTime();
        // Read at each event's action pointer, so the ratio the subclasses test compares those two
        // pointers.
        pressure = currentEvent.getPressure(currentEvent.getActionIndex());
        prevPressure = previousEvent.getPressure(previousEvent.getActionIndex());

    }

    public boolean onTouchEvent(MotionEvent event) {
        // The mask removes the pointer index bits, so a second or third finger's down is still
        // ACTION_POINTER_DOWN.
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        if (!inProgress) {
            onStartEvent(actionCode, event);
        } else {
            onInProgressEvent(actionCode, event);
        }
        return true;
    }

    protected abstract void onStartEvent(int actionCode, MotionEvent event);
}
