/*
 * Taps the centre of a view by sending the touch to the window's decor view, so it goes to
 * whatever is drawn on top at that point, not necessarily the view itself. It first asserts that
 * the view is shown, has a size and that its centre lies inside the window. The looper is run
 * before, so layout and positions are current, and after, so click handlers have run when it
 * returns.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on the window: a tap lands on whatever the user sees at the view's centre. */
public final class Screen {
    private Screen() {
    }

    public static void tap(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " is not on the window", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Lifts 50 ms after the press, so the pair is read as a tap rather than a long press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        // Gives both events back to the pool once dispatched.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
