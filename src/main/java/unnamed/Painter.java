/*
 * Draws content either directly or rescaled between layout and save sizes.
 */
package unnamed;

import android.graphics.Canvas;

public interface Painter {
	void draw(Canvas canvas);
	
	void drawScaled(Canvas canvas, int layoutWidth, int layoutHeight,
			int saveLayoutWidth, int saveLayoutHeight);

}
