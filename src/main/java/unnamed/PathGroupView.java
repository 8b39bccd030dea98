/*
 * A puzzle cell's clip outline, drawPath, is rebuilt from gravity-tagged paths whenever its
 * geometry changes. initListeners works relative to the inner rectangle's top-left. Each TOP,
 * BOTTOM, LEFT or RIGHT path is scaled to span one side and trims that side from a remaining
 * rectangle. NO_GRAVITY and CENTER paths are intersected with the inner rectangle, which is
 * rounded when layoutRound is set. The remaining rectangle is then added. pathDrawer shares
 * drawPath, so every shift, location, padding and rounding setter calls initListeners.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Region.Op;
import android.graphics.RegionIterator;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

public class PathGroupView extends PuzzleImageView {
	/**
	 * initListeners resets and refills this object in place, so pathDrawer, which was built with
	 * it, always holds the current outline.
	 */
	private Path drawPath = new Path();
	/**
	 * Corner radius as a fraction of width: radius = width * layoutRound. Zero means square
	 * corners.
	 */
	private float layoutRound;
	private List<GravityPath> gravityPaths = new ArrayList<GravityPath>();
	private PathClipDrawer pathDrawer = new PathClipDrawer(this, drawPath);

	public PathGroupView(Context context) {
		super(context);
		setLayoutDraw(pathDrawer);
	}

	@Override
	public void shiftTop(float topDelta) {
		super.shiftTop(topDelta);
		initListeners();
	}

	public void addGravityPath(GravityPath gp) {
		gravityPaths.add(gp);
	}

	@Override
	public boolean containsPoint(float x, float y) {
		float boundX;
		float boundY;
		Region region = new Region();
		// The point must lie in imageRect. It is then made relative to imageRect and tested
		// against drawPath's region, clipped to its integer-truncated bounds.
		if (drawPath != null) {
			RectF rect = new RectF();
			if (imageRect.contains(x, y)) {
				boundX = x - imageRect.left;
				boundY = y - imageRect.top;
				drawPath.computeBounds(rect, true);
				region.setPath(drawPath, new Region((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom));
				return region.contains((int)boundX, (int)boundY);
			}
		}
		return false;
	}

	@Override
	public void shiftLeft(float leftDelta) {
		super.shiftLeft(leftDelta);
		initListeners();
	}

	@Override
	public void shiftRight(float rightDelta) {
		super.shiftRight(rightDelta);
		initListeners();
	}

	public void initListeners() {
		float top, left;
		RectF innerRect2relative = new RectF();
		// Moves the inner rectangle to the origin and keeps left and top for later. For example,
		// 50,80 to 250,380 becomes 0,0 to 200,300.
		innerRect2relative.set(innerRect);
		left = innerRect2relative.left;
		top = innerRect2relative.top;
		innerRect2relative.top -= top;
		innerRect2relative.bottom -= top;
		innerRect2relative.left -= left;
		innerRect2relative.right -= left;

		RectF remainRect = new RectF(innerRect2relative);
		drawPath.reset();
		for (GravityPath gp : gravityPaths) {
			Path path = gp.getPath();
			int gravity = gp.getGravity();
			// Transforms a copy, so the stored GravityPath path is not changed.
			Path drawPath2 = new Path(path);
			RectF pathRect = new RectF();
			drawPath2.computeBounds(pathRect, false);
			if (gravity == Gravity.BOTTOM) {
				// Scales the path to the full width, then moves it down by the leftover height.
				// For example, a 100x20 path in a 200x300 area scales by 2 to 200x40, moves down
				// 260, and remainRect.bottom becomes 260.
				float scale = innerRect2relative.width() / pathRect.width();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				drawPath2.transform(matrix);

				drawPath2.computeBounds(pathRect, false);
				float bottomBoundDelta2 = innerRect2relative.height() - pathRect.height();
				remainRect.bottom -= pathRect.height();
				matrix = new Matrix();
				matrix.setTranslate(0, bottomBoundDelta2);
				drawPath2.transform(matrix);
				drawPath.addPath(drawPath2);

			} else if (gravity == Gravity.TOP) {
				// Same width fit as BOTTOM, but the translate is by zero, and remainRect.top moves
				// down by the scaled height.
				float scale = innerRect2relative.width() / pathRect.width();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				drawPath2.transform(matrix);

				drawPath2.computeBounds(pathRect, false);
				remainRect.top += pathRect.height();
				matrix = new Matrix();
				matrix.setTranslate(0, 0);
				drawPath2.transform(matrix);
				drawPath.addPath(drawPath2);

			} else if (gravity == Gravity.RIGHT) {
				// Height fit: the path is shifted right by the leftover width, and that width is
				// trimmed from remainRect's right side.
				float scale = innerRect2relative.height() / pathRect.height();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				drawPath2.transform(matrix);

				drawPath2.computeBounds(pathRect, false);
				float rightBoundDelta2 = innerRect2relative.width() - pathRect.width();
				remainRect.right -= pathRect.width();
				matrix = new Matrix();
				matrix.setTranslate(rightBoundDelta2, 0);
				drawPath2.transform(matrix);
				drawPath.addPath(drawPath2);

			} else if (gravity == Gravity.LEFT) {
				float scale = innerRect2relative.height() / pathRect.height();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				drawPath2.transform(matrix);

				drawPath2.computeBounds(pathRect, false);
				remainRect.left += pathRect.width();
				matrix = new Matrix();
				matrix.setTranslate(0, 0);
				drawPath2.transform(matrix);
				drawPath.addPath(drawPath2);
			} else if (gravity == Gravity.NO_GRAVITY) {
				// The path is moved up and left by the padding. Its region is then intersected
				// with the inner rectangle, rounded when layoutRound is set, inside a square 1000
				// dp wide in absolute coordinates.
				float maxBound = DisplayUtil.getInstance().scaleDp(1000.0f);
				float paddingLayout = getPaddingLayout();
				float scale = (paddingLayout * 2 + maxBound) / maxBound;
				Matrix matrix = new Matrix();
				matrix.postTranslate(-paddingLayout, -paddingLayout);
				drawPath2.transform(matrix);
				drawPath2.computeBounds(pathRect, false);

				Path roundPath = new Path();
				if (layoutRound != 0) {
					float roundParam = innerRect.width() * layoutRound;
					roundPath.addRoundRect(innerRect, roundParam, roundParam, Direction.CCW);
				} else {
					roundPath.addRect(innerRect, Direction.CCW);
				}
				Rect regionRect = new Rect(0, 0, (int)maxBound, (int)maxBound);
				Region viewRegion = new Region(regionRect);
				Region drawRegion = new Region(regionRect);
				drawRegion.setPath(drawPath2, new Region(regionRect));
				viewRegion.setPath(roundPath, new Region(regionRect));
				viewRegion.op(drawRegion, Op.INTERSECT);
				RegionIterator iterator = new RegionIterator(viewRegion);
				Rect r = new Rect();
				Path path2 = new Path();
				// Region results come back as axis-aligned rectangles. Adding each one rebuilds
				// the intersection as a path that is stair-stepped along curves.
				while (iterator.next(r)) {
					Rect rect = new Rect(r.left, r.top, r.right, r.bottom);
					RectF rectGet = new RectF(rect);
					path2.addRect(rectGet, Direction.CCW);
				}
				matrix = new Matrix();
				// Moves the result from absolute to inner-rect-local coordinates to match the
				// other pieces of drawPath.
				matrix.setTranslate(-left, -top);
				path2.transform(matrix);
				drawPath.addPath(path2);
			} else if (gravity == Gravity.CENTER) {
				Matrix matrix = new Matrix();
				// Fits the path to the shorter inner side and centers it along the longer one. For
				// example, an inner 200x300 rectangle with a 100x100 path scales by 2 and shifts
				// down (300-200)/2 = 50.
				if (innerRect.width() < innerRect.height()) {
					float scale = innerRect.width() / pathRect.width();
					matrix.setScale(scale, scale);
					matrix.postTranslate(0, (innerRect.height() - scale * pathRect.height()) / 2);
				} else {
					float scale = innerRect.height() / pathRect.height();
					matrix.setScale(scale, scale);
					matrix.postTranslate((innerRect.width() - scale * pathRect.width()) / 2, 0);
				}
				drawPath2.transform(matrix);
				drawPath2.computeBounds(pathRect, false);
				Path roundPath = new Path();
				if (layoutRound != 0) {
					float roundParam = innerRect.width() * layoutRound;
					// The rounding mask is shifted to local coordinates because drawPath2 is
					// already local here, unlike in the NO_GRAVITY case.
					RectF roundRect = new RectF(innerRect);
					roundRect.left -= left;
					roundRect.top -= top;
					roundRect.right -= left;
					roundRect.bottom -= top;
					roundPath.addRoundRect(roundRect, roundParam, roundParam, Direction.CCW);

					float maxBound = Math.max(innerRect.width(), innerRect.height());
					Rect regionRect = new Rect(0, 0, (int)maxBound, (int)maxBound);
					Region viewRegion = new Region(regionRect);
					Region drawRegion = new Region(regionRect);
					drawRegion.setPath(drawPath2, new Region(regionRect));
					viewRegion.setPath(roundPath, new Region(regionRect));
					viewRegion.op(drawRegion, Op.INTERSECT);
					RegionIterator iterator = new RegionIterator(viewRegion);
					Rect r = new Rect();
					Path path2 = new Path();
					while (iterator.next(r)) {
						Rect rect = new Rect(r.left, r.top, r.right, r.bottom);
						RectF rectGet = new RectF(rect);
						path2.addRect(rectGet, Direction.CCW);
					}

					drawPath.addPath(path2);
				} else {
					drawPath.addPath(drawPath2);
				}
			}

		}
		// With a single edge path and rounding, the two corners of remainRect opposite that path
		// are rounded. The radius pairs run top-left, top-right, bottom-right, bottom-left.
		if (layoutRound != 0 && gravityPaths.size() == 1) {
			int firstGroup = gravityPaths.get(0).getGravity();

			float dp = remainRect.width() * layoutRound;
			if (firstGroup == Gravity.BOTTOM) {
				drawPath.addRoundRect(remainRect, new float[] { dp, dp, dp, dp, 0, 0, 0, 0 }, Direction.CCW);
			} else if (firstGroup == Gravity.TOP) {
				drawPath.addRoundRect(remainRect, new float[] { 0, 0, 0, 0, dp, dp, dp, dp }, Direction.CCW);
			} else if (firstGroup == Gravity.RIGHT) {
				drawPath.addRoundRect(remainRect, new float[] { dp, dp, 0, 0, 0, 0, dp, dp }, Direction.CCW);
			} else if (firstGroup == Gravity.LEFT) {
				drawPath.addRoundRect(remainRect, new float[] { 0, 0, dp, dp, dp, dp, 0, 0 }, Direction.CCW);
			}

		} else if (gravityPaths.size() != 1
				|| gravityPaths.get(0).getGravity() != Gravity.CENTER
				&& gravityPaths.get(0).getGravity() != Gravity.NO_GRAVITY) {
			// Reached for zero or several paths, or for one edge path without rounding. With no
			// paths, this rectangle is the whole inner area. A sole CENTER or NO_GRAVITY path
			// forms the outline alone.
			drawPath.addRect(remainRect, Direction.CCW);
		}

		drawPath.close();
	}

	@Override
	public void shiftBottom(float bottomDelta) {
		super.shiftBottom(bottomDelta);
		initListeners();

	}

	public Path getDrawPath() {
		return drawPath;
	}

	public void setLayoutRound(float layoutRound) {
		this.layoutRound = layoutRound;
		initListeners();
		invalidate();
	}

	@Override
	public void setLocationRect(RectF locationRect) {
		super.setLocationRect(locationRect);
		initListeners();
	}

	@Override
	public void setPaddingLayout(float paddingLayout) {
		super.setPaddingLayout(paddingLayout);

		// Rebuilds after super stores the padding, because the NO_GRAVITY branch reads it through
		// getPaddingLayout.
		initListeners();
		requestLayout();
	}

}
