/*
 * Shows timed messages one at a time: the current record is showing and the next record waits.
 * Records hold weak references to their callbacks, so a callback that has been garbage collected
 * makes its record inert. Timeouts are messages with what 0 and the record as obj, posted to a
 * main-looper handler; when one fires, onTimeout dismisses that record with event 2. Fields are
 * changed under lock, while handler callbacks run on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class TimedMessageManager {

    /**
     * Created on first call to getInstance.
     */
    private static TimedMessageManager instance;
    private final Object lock = new Object();
    /**
     * Runs on the main thread. what 0 is a timeout; any other what returns false so the Handler
     * handles it itself.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean ret = true;
            switch(message.what) {
                case 0:
                    onTimeout((MessageRecord)message.obj);
                    break;
                default:
                    ret = false;
            }
            return ret;
        }
    });
    /**
     * The record currently showing, or null.
     */
    private MessageRecord current;
    /**
     * The record waiting to be shown, or null.
     */
    private MessageRecord next;

    private TimedMessageManager() {
    }

    public static TimedMessageManager getInstance() {
        if(instance == null) {
            instance = new TimedMessageManager();
        }
        return instance;
    }

    /**
     * Promotes next to current and calls onShown; if next's callback has been collected, current
     * is left null. Scheduling a timeout is left to the caller.
     */
    private void showNext() {
        if(next != null) {
            current = next;
            next = null;
            MessageCallback callback = current.callbackRef.get();
            if(callback != null) {
                callback.onShown();
            } else {
                current = null;
            }
        }
    }

    /**
     * Returns false and does nothing when the callback has been collected. Otherwise pending
     * timeouts keyed on the record are removed before onDismissed, so the timeout cannot fire
     * again; current and next are left as they are.
     */
    private boolean dismissRecord(MessageRecord record, int event) {
        boolean ret;
        MessageCallback callback = record.callbackRef.get();

        if(callback != null) {
            // Since we're dismissing this one, remove any pending timeout messages
            handler.removeCallbacksAndMessages(record);
            callback.onDismissed(event);
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Duration -2 schedules nothing, a positive value is used as milliseconds, -1 gives 1500, and
     * 0 or any other negative gives 2750. For example 4000 waits 4000 ms. Earlier timeouts for the
     * record are removed first so only one is pending.
     */
    private void scheduleTimeout(MessageRecord record) {
        if(record.duration != -2) {
            int delay = 2750;
            if(record.duration > 0) {
                delay = record.duration;
            } else if(record.duration == -1) {
                delay = 1500;
            }
            handler.removeCallbacksAndMessages(record);
            handler.sendMessageDelayed(Message.obtain(handler, 0, record), delay);
        }
    }

    /**
     * Compares by callback identity through the weak reference.
     */
    private boolean isCurrent(MessageCallback callback) {
        return current != null && current.matches(callback);
    }

    private boolean isNext(MessageCallback callback) {
        return next != null && next.matches(callback);
    }

    /**
     * Clears current without calling onDismissed and promotes next if one waits.
     */
    public void cancel(MessageCallback callback) {
        synchronized(lock) {
            if(isCurrent(callback)) {
                current = null;
                if(next != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * The current record is checked before the waiting one.
     */
    public void dismiss(MessageCallback callback, int event) {
        synchronized(lock) {
            if(isCurrent(callback)) {
                dismissRecord(current, event);
            } else if(isNext(callback)) {
                dismissRecord(next, event);
            }

        }
    }

    /**
     * Called from the handler; a timeout for a record that is neither current nor next any more is
     * ignored.
     */
    void onTimeout(MessageRecord record) {
        synchronized(lock) {
            if(current == record || next == record) {
                dismissRecord(record, 2);
            }

        }
    }

    public boolean isActive(MessageCallback callback) {
        synchronized(lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    /**
     * Restarts the full timeout for the current record; a waiting record is not touched.
     */
    public void extendTimeout(MessageCallback callback) {
        synchronized(lock) {
            if(isCurrent(callback)) {
                scheduleTimeout(current);
            }

        }
    }

    /**
     * Removes the pending timeout so the current message stays until restartTimeout schedules it
     * again.
     */
    public void pause(MessageCallback callback) {
        synchronized(lock) {
            if(isCurrent(callback)) {
                handler.removeCallbacksAndMessages(current);
            }

        }
    }

    public void restartTimeout(MessageCallback callback) {
        synchronized(lock) {
            if(isCurrent(callback)) {
                scheduleTimeout(current);
            }

        }
    }

    static class MessageRecord {

        /**
         * Milliseconds when positive, or one of the special values -2 or -1 read by
         * scheduleTimeout.
         */
        int duration;
        WeakReference<MessageCallback> callbackRef;

        MessageRecord() {
        }

        boolean matches(MessageCallback callback) {
            // A null callback never matches; otherwise the stored callback must be the same
            // object.
            return callback != null && callbackRef.get() == callback;
        }
    }

    public interface MessageCallback {
        void onShown();

        void onDismissed(int event);
    }
}
