/*
 * Draws a two-layer oval shadow, ambient and key, under a given rectangle. configure shifts each
 * layer down by its own offset and sets its black alpha and blur; draw paints ambient first, so
 * the key oval lands on top.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class OvalShadowRenderer implements ShadowRenderer {
    private ShapeDrawable ambientShadow;	
    private RectF ambientBounds;
    private RectF keyBounds;
    private ShapeDrawable keyShadow;
    
    public OvalShadowRenderer() {
    	// The ShapeDrawables only hold Paint objects; draw hands their paints to Canvas.drawOval
    	// and never draws the drawables themselves.
    	ambientShadow = new ShapeDrawable(new OvalShape());
    	ambientBounds = new RectF();
    	keyBounds = new RectF();
    	keyShadow = new ShapeDrawable(new OvalShape());
    }

	@Override
	public void draw(Canvas canvas) {
        canvas.drawOval(ambientBounds, ambientShadow.getPaint());
        canvas.drawOval(keyBounds, keyShadow.getPaint());
	}

	@Override
	public void configure(ShadowParams shadowParams, int left, int top, int right, int bottom) {
        // Only top and bottom move, so width is kept: left 10, top 20, right 110, bottom 70 with
        // keyOffsetY 4 gives (10, 24, 110, 74).
        keyBounds.left = left;
        keyBounds.top = top + shadowParams.keyOffsetY;
        keyBounds.right = right;
        keyBounds.bottom = bottom + shadowParams.keyOffsetY;

        ambientBounds.left = left;
        ambientBounds.top = top + shadowParams.ambientOffsetY;
        ambientBounds.right = right;
        ambientBounds.bottom = bottom + shadowParams.ambientOffsetY;

        
        keyShadow.getPaint().setColor(Color.argb(shadowParams.keyAlpha, 0, 0, 0));
        
        // BlurMaskFilter takes a positive radius, so zero or negative blur clears the filter
        // rather than keeping an older one.
        if(0 < shadowParams.keyBlur)
        {
            keyShadow.getPaint().setMaskFilter(new BlurMaskFilter(shadowParams.keyBlur, BlurMaskFilter.Blur.NORMAL));
        }
        else
        {
            keyShadow.getPaint().setMaskFilter(null);
        }
        
        ambientShadow.getPaint().setColor(Color.argb(shadowParams.ambientAlpha, 0, 0, 0));
        
        if(0 < shadowParams.ambientBlur)
        {
            ambientShadow.getPaint().setMaskFilter(new BlurMaskFilter(shadowParams.ambientBlur, BlurMaskFilter.Blur.NORMAL));
        }
        else
        {
            ambientShadow.getPaint().setMaskFilter(null);
        }
	}
}
