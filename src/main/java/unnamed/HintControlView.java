/*
 * Draws guide bars on the dividers of a collage layout read from layoutSource, as a view laid over
 * it. Each bar is a line whose ends fade out, plus a short middle segment drawn thick in the
 * accent color and then thinner in white. hintState chooses the bar set. ALL puts bars on every
 * vertical line, horizontal line and line shape. SINGLE puts them only on the edges of the image
 * from setImageLayout that touch a divider, plus the public edges of a polygon image.
 * setLocationRect sizes and places the view through RelativeLayout params, grown by the padding
 * set beforehand.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import click.collagephotomaker.R;

import java.util.List;

public class HintControlView extends View implements LayoutItem {

	public enum HintState {
		SINGLE, ALL
	}

	private ImageSource layoutSource;
	private Paint linePaint;
	private Paint whitePaint;
	private Paint dotPaint;
	/**
	 * These four sizes are written in dp and converted to pixels in the constructor, so they hold
	 * pixels from then on.
	 */
	private float highlightStrokeWidth = 4;
	private float strokeWidth = 2.5f;
	private float endInset = 5;
	/**
	 * Applied only to line shape endpoints; they start at 1 and are multiplied cumulatively.
	 */
	private float scaleX = 1;
	private float scaleY = 1;
	/**
	 * The middle segment starts this fraction of the length in from each end, so 0.38 leaves the
	 * central 24 percent; e.g. a length of 100 gives 38 to 62.
	 */
	private float endRatio = 0.38f;
	/**
	 * Wider than highlightStrokeWidth, so the white stroke drawn on top leaves a colored rim of
	 * (6-4)/2 = 1 dp on each side.
	 */
	private float dotStrokeWidth = 6;
	private PuzzleImageView imageLayout;
	private HintState hintState = HintState.ALL;
	private RectF imageRect;
	private Bitmap pullButtonBitmap;

	// location of control
	private RectF paddedRect;
	// margin between borders of target image and this control
	private float padding;

	public HintControlView(Context context, ImageSource layoutSource) {
		super(context);
		this.layoutSource = layoutSource;
		// init size
		endInset = DensityUtils.dpToPx(context, endInset);
		strokeWidth = DensityUtils.dpToPx(context, strokeWidth);
		dotStrokeWidth = DensityUtils.dpToPx(context, dotStrokeWidth);
		highlightStrokeWidth = DensityUtils.dpToPx(context, highlightStrokeWidth);

		// init brush
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#4285f4"));
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setStrokeCap(Paint.Cap.ROUND);

		dotPaint = new Paint();
		dotPaint.setColor(Color.parseColor("#4285f4"));
		dotPaint.setStrokeWidth(dotStrokeWidth);
		dotPaint.setStrokeCap(Paint.Cap.ROUND);

		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth(highlightStrokeWidth);
		whitePaint.setStrokeCap(Paint.Cap.ROUND);

		imageRect = new RectF();
	}

	private void updateLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) paddedRect.width(), (int) paddedRect.height());
		// Adding .5 rounds to the nearest pixel; the truncated width and height passed to the
		// constructor are replaced by these rounded values.
		lp.leftMargin = (int) (paddedRect.left + .5f);
		lp.topMargin = (int) (paddedRect.top + .5f);
		lp.width = (int) (paddedRect.width() + .5f);
		lp.height = (int) (paddedRect.height() + .5f);
		setLayoutParams(lp);
	}

	@Override
	public void addTopNeighbor(LayoutItem item) {

	}

	@Override
	public void addBottomNeighbor(LayoutItem item) {

	}

	@Override
	public void addRightNeighbor(LayoutItem item) {

	}

	@Override
	public void addLeftNeighbor(LayoutItem item) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pullButtonBitmap == null || pullButtonBitmap.isRecycled())
			pullButtonBitmap = ImageDecodeUtils.decodeResource(getResources(),
					R.drawable.img_pull_btn_h);
		if (hintState == HintState.ALL) {
			RectF rollPhotoViewRect = new RectF();
			// Each vertical line gets a bar down its horizontal center, inset by endInset at top
			// and bottom; sp and ep are then reused for the middle segment.
			for (LayoutItem padV : layoutSource.getVerticalLines()) {
				padV.getLocationRect(rollPhotoViewRect);
				PointF sp = new PointF(rollPhotoViewRect.left
						+ rollPhotoViewRect.width() / 2, rollPhotoViewRect.top
						+ endInset), ep = new PointF(rollPhotoViewRect.left
						+ rollPhotoViewRect.width() / 2,
						rollPhotoViewRect.bottom - endInset);
				drawGradientLine(canvas, sp, ep);
				sp.y = rollPhotoViewRect.top + rollPhotoViewRect.height()
						* endRatio;
				ep.y = rollPhotoViewRect.bottom - rollPhotoViewRect.height()
						* endRatio;
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, dotPaint);
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, whitePaint);
			}

			// The same for horizontal lines, along their vertical center.
			for (LayoutItem padH : layoutSource.getHorizontalLines()) {
				padH.getLocationRect(rollPhotoViewRect);
				PointF sp = new PointF(rollPhotoViewRect.left + endInset,
						rollPhotoViewRect.top + rollPhotoViewRect.height() / 2), ep = new PointF(
						rollPhotoViewRect.right - endInset, rollPhotoViewRect.top
								+ rollPhotoViewRect.height() / 2);
				drawGradientLine(canvas, sp, ep);
				sp.x = rollPhotoViewRect.left + rollPhotoViewRect.width()
						* endRatio;
				ep.x = rollPhotoViewRect.right - rollPhotoViewRect.width()
						* endRatio;
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, dotPaint);
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, whitePaint);
			}

			// Endpoints are copied before scaling, so the LayoutLine's own points stay unchanged.
			for (LineShape ts : layoutSource.getLineShapes()) {
				LayoutLine td = ts.getLine();

				PointF sp = new PointF();
				sp.set(td.getSExtremePoint());
				sp.x *= scaleX;
				sp.y *= scaleY;

				PointF ep = new PointF();
				ep.set(td.getEExtremePoint());
				ep.x *= scaleX;
				ep.y *= scaleY;

				drawHintBar(canvas, td.slope, sp, ep);
			}
		} else if (hintState == HintState.SINGLE && imageLayout != null) {
			// Only sides flagged by getShowOrientation get a bar, drawn on that edge of the image
			// rect.
			Rect orientation = getShowOrientation();
			// draw show layout borders
			imageLayout.getLocationRect(imageRect);
			PointF sp = new PointF(), ep = new PointF();
			if (orientation.left == 1) {
				sp.x = imageRect.left;
				sp.y = imageRect.top + endInset;
				ep.x = imageRect.left;
				ep.y = imageRect.bottom - endInset;
				drawGradientLine(canvas, sp, ep);

				sp.y = imageRect.top + imageRect.height() * endRatio;
				ep.y = imageRect.bottom - imageRect.height() * endRatio;
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, dotPaint);

				// draw white line
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, whitePaint);
			}
			if (orientation.right == 1) {
				sp.x = imageRect.right;
				sp.y = imageRect.top + endInset;
				ep.x = imageRect.right;
				ep.y = imageRect.bottom - endInset;
				drawGradientLine(canvas, sp, ep);

				sp.y = imageRect.top + imageRect.height() * endRatio;
				ep.y = imageRect.bottom - imageRect.height() * endRatio;
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, dotPaint);

				// draw white line
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, whitePaint);
			}
			if (orientation.top == 1) {
				sp.x = imageRect.left + endInset;
				sp.y = imageRect.top;
				ep.x = imageRect.right - endInset;
				ep.y = imageRect.top;
				drawGradientLine(canvas, sp, ep);

				sp.x = imageRect.left + imageRect.width() * endRatio;
				ep.x = imageRect.right - imageRect.width() * endRatio;
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, dotPaint);

				// draw white line
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, whitePaint);
			}
			if (orientation.bottom == 1) {
				sp.x = imageRect.left + endInset;
				sp.y = imageRect.bottom;
				ep.x = imageRect.right - endInset;
				ep.y = imageRect.bottom;
				drawGradientLine(canvas, sp, ep);

				sp.x = imageRect.left + imageRect.width() * endRatio;
				ep.x = imageRect.right - imageRect.width() * endRatio;
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, dotPaint);

				// draw white line
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, whitePaint);
			}

			// draw lines for polygon layouts
			if (imageLayout instanceof RoundedPolygonView) {
				if (pullButtonBitmap == null || pullButtonBitmap.isRecycled())
					pullButtonBitmap = ImageDecodeUtils.decodeResource(
							getResources(), R.drawable.img_pull_btn_h);
				linePaint.setStyle(Paint.Style.FILL);
				RoundedPolygonView polygon = (RoundedPolygonView) imageLayout;
				List<PointF> oriPoints = polygon.getOriVertexPointList();
				List<LayoutLine> lines = polygon.getLineList();
				// Edge i runs from vertex i-1 to vertex i, and edge 0 runs from the last vertex.
				// Only edges whose line isPublic get a bar. lines must hold at least as many
				// entries as the vertex list, or get throws.
				for (int i = 0; i < oriPoints.size(); i++) {
					LayoutLine ts = lines.get(i);
					if (!ts.isPublic())
						continue;
					ep = oriPoints.get(i);
					sp = i == 0 ? oriPoints.get(oriPoints.size() - 1)
							: oriPoints.get(i - 1);
					drawHintBar(canvas, ts.slope, sp, ep);
				}
			}
		}
	}

	private void drawHintBar(Canvas canvas, float slope, PointF sp, PointF ep) {
		PointF nsp = new PointF(), nep = new PointF();
		// Orders endpoints left to right by rounded x, or top to bottom when the rounded x values
		// are equal.
		if (Math.round(sp.x) < Math.round(ep.x)) {
			nsp.set(sp);
			nep.set(ep);
		} else if (Math.round(sp.x) == Math.round(ep.x)) {
			if (sp.y < ep.y) {
				nsp.set(sp);
				nep.set(ep);
			} else {
				nsp.set(ep);
				nep.set(sp);
			}
		} else {
			nsp.set(ep);
			nep.set(sp);
		}

		// draw lines
		double dist = Math.sqrt(Math.pow(nsp.x - nep.x, 2) + Math.pow(nsp.y - nep.y, 2));
		// inner padding
		double xy = (dist - endInset) / dist;
		// The offset is (dist - endInset)/dist of each axis span, added at the start and taken off
		// at the end, so the two points swap sides and the segment has endInset cut from each end;
		// e.g. (0,0) to (100,0) with endInset 5 draws from 95 to 5.
		float lsxo = Math.abs(nep.x - nsp.x) * (float) xy;
		float lsyo = Math.abs(nep.y - nsp.y) * (float) xy;
		float nlsx, nlsy, nlex, nley;
		// The slope's sign decides whether y offsets go up or down from the start.
		if (slope <= 0) {
			nlsx = nsp.x + lsxo;
			nlsy = nsp.y - lsyo;
			nlex = nep.x - lsxo;
			nley = nep.y + lsyo;
		} else {
			// A positive slope with equal rounded x applies endInset to y directly.
			if (Math.round(nsp.x) == Math.round(nep.x)) {
				nlsx = nsp.x;
				nlsy = nsp.y + endInset;
				nlex = nep.x;
				nley = nep.y - endInset;
			} else {
				nlsx = nsp.x + lsxo;
				nlsy = nsp.y + lsyo;
				nlex = nep.x - lsxo;
				nley = nep.y - lsyo;
			}
		}
		drawGradientLine(canvas, new PointF(nlsx, nlsy), new PointF(nlex, nley));
		// draw dot
		lsxo = Math.abs(Math.abs(nep.x) - Math.abs(nsp.x)) * endRatio;
		lsyo = Math.abs(Math.abs(nep.y) - Math.abs(nsp.y)) * endRatio;
		if (slope <= 0) {
			nlsx = nsp.x + lsxo;
			nlsy = nsp.y - lsyo;
			nlex = nep.x - lsxo;
			nley = nep.y + lsyo;
		} else {
			if (Math.round(nsp.x) == Math.round(nep.x)) {
				nlsx = nsp.x;
				nlsy = nsp.y + lsyo;
				nlex = nep.x;
				nley = nep.y - lsyo;
			} else {
				nlsx = nsp.x + lsxo;
				nlsy = nsp.y + lsyo;
				nlex = nep.x - lsxo;
				nley = nep.y - lsyo;
			}
		}
		// The thick accent stroke goes first and the thinner white stroke lies over the same
		// segment.
		canvas.drawLine(nlsx, nlsy, nlex, nley, dotPaint);

		// draw white line
		canvas.drawLine(nlsx, nlsy, nlex, nley, whitePaint);
	}

	private void drawGradientLine(Canvas canvas, PointF sp, PointF ep) {
		PointF nsp = new PointF(), nep = new PointF();
		if (Math.round(sp.x) < Math.round(ep.x)) {
			nsp.set(sp);
			nep.set(ep);
		} else if (Math.round(sp.x) == Math.round(ep.x)) {
			if (sp.y < ep.y) {
				nsp.set(sp);
				nep.set(ep);
			} else {
				nsp.set(ep);
				nep.set(sp);
			}
		} else {
			nsp.set(ep);
			nep.set(sp);
		}

		// The gradient is centered on the midpoint with a radius of half the length. It stays
		// solid to 70 percent of the radius, then fades to the same color at alpha 00; e.g. a
		// length of 100 gives radius 50, solid within 35 of the center.
		float cx = (nsp.x + (nep.x - nsp.x) / 2), cy = (nsp.y + (nep.y - nsp.y) / 2), radius = (float) Math
				.sqrt(Math.pow(nsp.x - nep.x, 2) + Math.pow(nsp.y - nep.y, 2)) / 2;
		int[] colors = { Color.parseColor("#4285f4"), Color.parseColor("#004285f4") };
		float[] stops = { 0.7f, 1f };
		RadialGradient rg = new RadialGradient(cx, cy, radius, colors, stops,
				Shader.TileMode.CLAMP);
		// The shader on linePaint is replaced on each call, so every line gets its own gradient.
		linePaint.setShader(rg);
		canvas.drawLine(nsp.x, nsp.y, nep.x, nep.y, linePaint);
	}

	/**
	 * The Rect serves as four 0/1 flags. A horizontal line's bottom neighbors flag the bottom edge
	 * and its top neighbors the top edge. A vertical line's children flag the right edge and its
	 * overlays the left edge.
	 */
	public Rect getShowOrientation() {
		Rect orientation = new Rect();
		for (LayoutGroup ix : layoutSource.getHorizontalLines()) {
			if (ix.getBottomNeighbors().indexOf(imageLayout) != -1)
				orientation.bottom = 1;
			if (ix.getTopNeighbors().indexOf(imageLayout) != -1)
				orientation.top = 1;
		}
		for (GroupItem iy : layoutSource.getVerticalLines()) {
			if (iy.getChildren().indexOf(imageLayout) != -1)
				orientation.right = 1;
			if (iy.getOverlays().indexOf(imageLayout) != -1)
				orientation.left = 1;
		}
		return orientation;
	}

	@Override
	public void getLocationRect(RectF rectF) {

	}

	@Override
	public void shiftRight(float deltaValue) {

	}

	@Override
	public void shiftLeft(float deltaValue) {

	}

	@Override
	public void shiftTop(float deltaValue) {

	}

	@Override
	public void shiftBottom(float deltaValue) {

	}

	/**
	 * Multiplies rather than sets; two calls with 2 give 4.
	 */
	public void multiplyScaleX(float scaleXVal) {
		this.scaleX *= scaleXVal;
	}

	public void multiplyScaleY(float scaleYVal) {
		this.scaleY *= scaleYVal;
	}

	/**
	 * Clears any running animation and changes visibility with none.
	 */
	public void setVisibilityImmediate(int visibility) {
		clearAnimation();
		super.setVisibility(visibility);
	}

	@Override
	public void setVisibility(final int visibility) {
		// Animates only when visibility actually changes, with separate show and hide animation
		// resources.
		if (visibility != getVisibility()) {
			clearAnimation();
			setAnimation(visibility == VISIBLE ? AnimationUtils
					.loadAnimation(getContext(), R.anim.show_hint_control_anim)
					: AnimationUtils.loadAnimation(getContext(),
							R.anim.hide_hint_control_anim));
		}
		super.setVisibility(visibility);
	}

	@Override
	public String getName() {
		// Always returns null; setName ignores its argument.
		return null;
	}

	public void setName(String name) {

	}

	public void setHintControlState(HintState hintState) {
		this.hintState = hintState;
	}

	public void setImageLayout(PuzzleImageView imageLayout) {
		this.imageLayout = imageLayout;
	}

	@Override
	public void setLocationRect(RectF locationRect) {
		// Copies the rect and grows it by padding on every side; e.g. (100,100,300,300) with
		// padding 10 becomes (90,90,310,310). padding must already be set through
		// setPaddingLayout.
		this.imageRect = new RectF(locationRect);
		paddedRect = new RectF();
		paddedRect.left = imageRect.left - padding;
		paddedRect.right = imageRect.right + padding;
		paddedRect.top = imageRect.top - padding;
		paddedRect.bottom = imageRect.bottom + padding;
		updateLayoutParams();
	}

	/**
	 * Read only by the next setLocationRect call; on its own it does not move the view.
	 */
	public void setPaddingLayout(float paddingLayout) {
		this.padding = paddingLayout;
	}
}
