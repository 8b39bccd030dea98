package unnamed;

import android.graphics.Canvas;

/**
 * Draws a shadow for a shape placed at the given area; configure must run before draw.
 */
public interface ShadowRenderer {
    public void configure(ShadowParams params, int x, int y, int width, int height);
    public void draw(Canvas canvas);
}
