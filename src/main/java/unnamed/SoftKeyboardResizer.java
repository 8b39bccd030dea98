/*
 * Resizes an activity's first content child so its height follows the visible window frame. The
 * constructor registers a global-layout listener that calls resizeContent after each layout pass,
 * and resizeContent acts only when the visible height has changed. attach is the only entry point;
 * the registered listener keeps the instance reachable, so callers need not store it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {
  private View contentView;
  private FrameLayout.LayoutParams contentParams;
  private int previousHeight;

  private SoftKeyboardResizer(Activity activity) {
    // Assumes the content container is a FrameLayout with at least one child; that child's layout
    // params are cast to FrameLayout's type on the next line.
    this.contentView = ((FrameLayout)activity.findViewById(android.R.id.content)).getChildAt(0);
    this.contentParams = (FrameLayout.LayoutParams)this.contentView.getLayoutParams();
    this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        SoftKeyboardResizer.this.resizeContent();
      }
    });
  }

  private int getVisibleHeight() {
    Rect rect = new Rect();
    this.contentView.getWindowVisibleDisplayFrame(rect);
    return rect.bottom - rect.top;
  }

  private void resizeContent() {
    int visibleHeight = this.getVisibleHeight();
    // previousHeight starts at 0, so the first layout pass always resizes; later passes with an
    // unchanged height return early, since requestLayout triggers another layout pass.
    if (visibleHeight != this.previousHeight) {
      int rootViewHeight = this.contentView.getRootView().getHeight();
      int heightDifference = rootViewHeight - visibleHeight;
      // Example: root 2000, visible 1200, difference 800 > 500, so height becomes 1200; with a
      // difference of 300 the content goes back to the full root height.
      if (heightDifference > rootViewHeight / 4) {
        this.contentParams.height = rootViewHeight - heightDifference;
      } else {
        this.contentParams.height = rootViewHeight;
      }
      this.contentView.requestLayout();
      this.previousHeight = visibleHeight;
    }
  }

  public static void attach(Activity activity) {
    new SoftKeyboardResizer(activity);
  }
}
