/*
 * Configure sets shadow bounds and paint from params; draw then renders them.
 */
package unnamed;

import android.graphics.Canvas;

public interface ShadowRenderer {
    public void configure(ShadowParams params, int left, int top, int right, int bottom);
    public void draw(Canvas canvas);
}
