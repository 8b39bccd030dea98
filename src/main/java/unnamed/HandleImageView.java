/*
 * An image view that sits in a RelativeLayout and is moved by its margins so that it is centred on
 * a given point.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class HandleImageView extends ImageView{
	private float handleSize;

	public void placeAt(float x, float y) {
		// This needs RelativeLayout params to be assigned already, and half of handleSize is taken
		// off each coordinate.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		params.leftMargin = (int) (x - (handleSize / 2));
		params.topMargin = (int) (y - (handleSize / 2));
		setLayoutParams(params);
	}

	protected HandleImageView(Context context) {
		super(context);
	}
}
