/*
 * Pairs a Gravity constant with a shape Path. setScaledPath stores a uniformly scaled copy, so the
 * caller's Path is left unchanged, and it ignores null.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.view.Gravity;

public class GravityPath {
	/**
	 * Starts as NO_GRAVITY, which PathGroupView treats as the padded, clipped case.
	 */
	private int gravity = Gravity.NO_GRAVITY;
	private Path path = new Path();

	public int getGravity() {
		return gravity;
	}

	public Path getPath() {
		return path;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setScaledPath(Path path, float scale) {
		if (path != null) {
			Path newp = new Path(path);
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			newp.transform(matrix);
			this.path = newp;
		}
	}
}
