/*
 * Draws a blue selection outline around the selected puzzle cell and keeps four edge handles on
 * the cell's edge midpoints. locationRect holds the cell bounds in parent coordinates, and
 * frameRect holds the view's own bounds, set from locationRect with or without padding and applied
 * as RelativeLayout margins and size. As a LayoutItem, the shift methods move one edge of both
 * rects when the layout changes and then move the handles. setLocationRect has to run before the
 * shift methods, setSelectedImageLayout and setPaddingLayout, since those read locationRect and
 * frameRect. setShowButton decides which handles are visible from where the selected cell appears
 * among the puzzle's lines.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SelectionFrameView extends View implements LayoutItem {
	private ImageSource layoutPuzzle;
    private PuzzleImageView selectedImageLayout;
	private HandleImageView leftButton;
	private HandleImageView rightButton;
	private HandleImageView topButton;
	private HandleImageView bottomButton;
	private ViewGroup buttonParent;
	/**
	 * The outline's own bounds in parent coordinates; onDraw draws within frameRect's width and
	 * height from 0,0.
	 */
	private RectF frameRect;
	private RectF locationRect;
    private Paint framePaint = new Paint();
    /**
     * The stroke width in pixels, converted from 2.25dp.
     */
    private int strokeWidth;
    private float padding;

	public SelectionFrameView(Context context){
		super(context);
        strokeWidth = DensityUtils.dpToPx(context, 2.25f);
        framePaint.setColor(Color.parseColor("#4285F4"));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(strokeWidth);
    }

	@Override
	public void shiftTop(float d) {
		// Both rects move by d. The top margin follows, and the height is recomputed with 1 added
		// before truncation, so 99.4 becomes 100.
		this.locationRect.top += d;
		this.frameRect.top += d;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
		params.topMargin = (int) this.frameRect.top;
		params.height = (int) (this.frameRect.height() + 1.0f);
        this.layoutButtons();
	}

	@Override
	public void addTopNeighbor(LayoutItem v) {
	}

	@Override
	public void addLeftNeighbor(LayoutItem v) {
	}

	@Override
	public void shiftLeft(float d) {
		this.locationRect.left += d;
		this.frameRect.left += d;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // Moving leftMargin and recomputing width together keeps the right edge in place.
        params.leftMargin = (int) this.frameRect.left;
        params.width = (int) (this.frameRect.width() + 1.0f);
        this.layoutButtons();
	}

	@Override
	public void addBottomNeighbor(LayoutItem v) {
	}

	@Override
	public void shiftRight(float d) {
		this.locationRect.right += d;
		this.frameRect.right += d;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // Only the width changes, because the left margin already fixes the left edge.
        params.width = (int) (this.frameRect.width() + 1.0f);
        this.layoutButtons();
	}

	@Override
	public void addRightNeighbor(LayoutItem v) {
	}

	@Override
	public void shiftBottom(float d) {
		this.locationRect.bottom += d;
		this.frameRect.bottom += d;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.height = (int) (this.frameRect.height() + 1.0f);
        this.layoutButtons();
	}

    private void enableSoftwareLayer(View v) {
        // Software layers exist only from API 11 onward; on older versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int layerType = View.LAYER_TYPE_SOFTWARE;
            v.setLayerType(layerType, null);
        }
    }

	/**
	 * Each handle is centred on an edge midpoint of locationRect, not frameRect, and any null
	 * handle is skipped. For example, for (0,0,200,100) the top handle goes at (100,0) and the
	 * left handle at (0,50).
	 */
	private void layoutButtons() {
		float x;
		float y;

		if (this.topButton != null) {
			x = this.locationRect.left + this.locationRect.width() / 2;
			y = this.locationRect.top;
			topButton.placeAt(x, y);
		}
		if (this.bottomButton != null) {
			x = this.locationRect.left + this.locationRect.width() / 2;
			y = this.locationRect.bottom;
			bottomButton.placeAt(x, y);
		}
		if (this.leftButton != null) {
			x = this.locationRect.left;
			y = this.locationRect.top + this.locationRect.height() / 2;
			leftButton.placeAt(x, y);
		}
		if (this.rightButton != null) {
			x = this.locationRect.right;
			y = this.locationRect.top + this.locationRect.height() / 2;
			rightButton.placeAt(x, y);
		}
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void getLocationRect(RectF dstRect) {
		dstRect.set(locationRect);
	}

	public void setName(String n) {

	}

	@Override
	public void setLocationRect(RectF rect) {
		// The rect is copied, so later changes to the caller's rect do not move the frame.
		// frameRect grows outward by padding on each side: a padding of 5 turns (10,10,110,60)
		// into (5,5,115,65).
		locationRect = new RectF(rect);
        frameRect=new RectF();
        frameRect.left = this.locationRect.left-padding;
        frameRect.right = this.locationRect.right+padding;
        frameRect.top = this.locationRect.top-padding;
        frameRect.bottom = this.locationRect.bottom+padding;
		this.applyLayoutParams();
		this.layoutButtons();
	}

	private void applyLayoutParams() {
		// New params are built on each call. Adding 0.5 before truncation rounds the margins and
		// size to the nearest pixel for non-negative values.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) this.frameRect.width(),
				(int) this.frameRect.height());
		params.leftMargin = (int) (this.frameRect.left + 0.5f);
		params.topMargin = (int) (this.frameRect.top + 0.5f);
        params.width = (int) (this.frameRect.width() + 0.5f);
        params.height = (int) (this.frameRect.height() + 0.5f);
		this.setLayoutParams(params);
	}

	/**
	 * A flag becomes true if the selected cell appears in the matching list of any line. INVISIBLE
	 * hides a handle but keeps its space. This method reads the puzzle argument, not layoutPuzzle.
	 */
	public void setShowButton(ImageSource puzzle) {
		boolean top= false;
		boolean bottom= false;
		boolean left= false;
		boolean right= false;

		for (LayoutGroup layoutGroup : puzzle.getHorizontalLines()) {
            if (layoutGroup.getBottomNeighbors().indexOf(selectedImageLayout) != -1) {
                bottom = true;
            }
            if (layoutGroup.getTopNeighbors().indexOf(selectedImageLayout) != -1) {
                top = true;
            }
        }

		for (GroupItem group : puzzle.getVerticalLines()) {
			if(group.getChildren().indexOf(selectedImageLayout)!=-1){
				right = true;
			}
			if(group.getOverlays().indexOf(selectedImageLayout)!=-1){
				left = true;
			}

		}

		topButton.setVisibility(top?View.VISIBLE:View.INVISIBLE);
		bottomButton.setVisibility(bottom?View.VISIBLE:View.INVISIBLE);
		leftButton.setVisibility(left?View.VISIBLE:View.INVISIBLE);
		rightButton.setVisibility(right?View.VISIBLE:View.INVISIBLE);
	}

	public PuzzleImageView getSelectedImageLayout() {
		return this.selectedImageLayout;
	}

    public void setSelectedImageLayout(PuzzleImageView layout) {
        this.selectedImageLayout = layout;
        // frameRect is reset to exactly locationRect, without padding. locationRect must already
        // be set, or this throws NullPointerException.
        frameRect=new RectF();
        frameRect.left = this.locationRect.left;
        frameRect.right = this.locationRect.right;
        frameRect.top = this.locationRect.top;
        frameRect.bottom = this.locationRect.bottom;
        applyLayoutParams();
        requestLayout();
	}

	public void setBtnFather(ViewGroup vg) {
		// Each handle can have only one parent, so calling this a second time makes addView throw
		// IllegalStateException.
		this.buttonParent = vg;
		this.buttonParent.addView(this.topButton);
		this.buttonParent.addView(this.bottomButton);
		this.buttonParent.addView(this.leftButton);
		this.buttonParent.addView(this.rightButton);
	}

	@Override
	public void setVisibility(int visible) {
		super.setVisibility(visible);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        // For a polygon cell, a copy of its path is shrunk by strokeWidth on each axis and moved
        // by half a stroke, so the line stays inside the view. For example, with a width of 200
        // and a stroke of 6, the scale is 0.97 and the shift is 3. strokeWidth/2 is integer
        // division, so a stroke of 7 shifts by 3.
        if(this.selectedImageLayout instanceof RoundedPolygonView ) {
            enableSoftwareLayer(this);
            framePaint.setStyle(Paint.Style.STROKE);
            RoundedPolygonView polygonImageLayout = (RoundedPolygonView)this.selectedImageLayout;
            Path path=new Path();
            path.addPath(polygonImageLayout.getPath());
            Matrix matrix=new Matrix();
            matrix.setScale((locationRect.width()-strokeWidth)/locationRect.width(),(locationRect.height()-strokeWidth)/locationRect.height());
            matrix.postTranslate(strokeWidth/2,strokeWidth/2);
            path.transform(matrix);
            canvas.drawPath(path,framePaint);
        }else{
            if (this.locationRect != null) {
                // The rect is inset by half a stroke so the full line width falls inside the
                // view's bounds.
                RectF rectF = new RectF(strokeWidth/2, strokeWidth/2, this.frameRect.width()-strokeWidth/2, this.frameRect.height()-strokeWidth/2);
                canvas.drawRect(rectF, framePaint);
            }
        }
    }

	public void setLayoutPuzzle(ImageSource puzzle) {
		this.layoutPuzzle = puzzle;
	}

    public void setPaddingLayout(float padding) {
        this.padding=padding;
        // Here frameRect shrinks inward by padding from locationRect on every side.
        frameRect.left = locationRect.left + padding;
        frameRect.right = locationRect.right - padding;
        frameRect.top = locationRect.top + padding;
        frameRect.bottom = locationRect.bottom - padding;
        applyFrameBounds();
    }
    /**
     * The current params are edited in place rather than replaced, so RelativeLayout params must
     * already be assigned.
     */
    private void applyFrameBounds() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.leftMargin = (int) (this.frameRect.left + 0.5f);
        params.topMargin = (int) (this.frameRect.top + 0.5f);
        params.width = (int) (this.frameRect.width() + 0.5f);
        params.height = (int) (this.frameRect.height() + 0.5f);
    }
}
