/*
 * Lays out the cells of an ImageSource collage as child views, together with its overlay images, a
 * selection frame and a hint control, and lets the user resize cells by dragging the lines between
 * them. dispatchTouchEvent decides on each touch-down which horizontal line, vertical line or line
 * shape was hit. Move events then go to dragLayouts, which moves a line only when its neighbours
 * would keep a minimum size, and then calls updateLayoutStates to rebuild polygon cells and line
 * crossovers. While a floating ImageLayerView added by addImageLayoutView exists, every touch goes
 * to handleTouchEvent instead, and releasing it exchanges images between cells through
 * swapLayoutImages. setLayoutPuzzle must be called before the drawing, stretching, padding and
 * touch methods, which read puzzleLayout without a null check.
 */
package click.collagephotomaker.collage.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsListener;
import unnamed.BitmapCallback;
import unnamed.BitmapLoader;
import unnamed.DisplayUtil;
import unnamed.FilterUtils;
import unnamed.GpuFilterType;
import unnamed.GroupItem;
import unnamed.HintControlView;
import unnamed.ImageLayerView;
import unnamed.LayoutGroup;
import unnamed.LayoutItem;
import unnamed.LayoutLine;
import unnamed.LineShape;
import unnamed.LocationBounds;
import unnamed.OverlayImageView;
import unnamed.PathClipDrawer;
import unnamed.PathGroupView;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;
import unnamed.ImageSource;
import unnamed.PuzzleImageView;
import unnamed.RectLayoutDraw;
import unnamed.RoundRectClipDrawer;
import unnamed.RoundedPolygonView;
import unnamed.SelectionFrameView;
import unnamed.Painter;

/**
 * CollageView is a RelativeLayout holding the image layouts of a collage and the dividers that resize them.
 */
public class CollageView extends RelativeLayout implements PuzzleImageView.SelectedListener {
    /**
     * Set when a touch-down grabs a line; the 3-second runnable posted by setLayoutPuzzle hides
     * the hint view only while this is still false, and setLayoutPuzzle resets it for each new
     * layout.
     */
    private boolean hasTouched = false;
    /**
     * Bound to the thread that constructed the view; it runs addImageLayoutView's work and the two
     * delayed tasks from setLayoutPuzzle.
     */
    private Handler handler = new Handler();// thread handler
    /**
     * Scratch bounds that dragLayouts shifts as a trial on a copy of a neighbour's rect, so the
     * real line is moved only after the result passes the size checks.
     */
    private LocationBounds locationHelper;
    /**
     * Corner radius ratio for rounded cells; 0 means square corners, and cycleLayoutDraw and
     * setLayoutRound both branch on that exact value.
     */
    private float layoutRound = 0.f;// RoundRect
    /**
     * Reused by every dragLayouts call so that move events do not allocate a new rect.
     */
    private RectF tempRect = new RectF();// calculate temp
    private Paint borderPaint = new Paint();// border set
    /**
     * Optional outside container; when set before setLayoutPuzzle, the selection frame and hint
     * view are added to it rather than to this view.
     */
    private RelativeLayout selectedLayoutCan;// selected layout can
    /**
     * Last value stored by setAllPadding; drawPuzzle reports padding as on for any nonzero value.
     */
    private float paddingLayout;// padding layout
    /**
     * Refreshed from isLineDragEnabled on every dispatched event; when false, touches skip line
     * handling and go straight to the child views.
     */
    private boolean puzzleEnabled = true;
    /**
     * Position of the previous event; move deltas are measured against it, and it is overwritten
     * after every move, so each delta covers one step and not the whole drag.
     */
    private PointF lastTouch = new PointF();// last touch position
    /**
     * Line grabbed at touch-down, or null; horizontalLayout, verticalLayout and divider are all
     * cleared at each down, and more than one of them can be set at once.
     */
    private LayoutGroup horizontalLayout;// horizontal layout
    private GroupItem verticalLayout;// vertical layout
    private LineShape divider = null;// divider
    /**
     * Size built up across stretch calls; null until the first stretchWidth or stretchHeight call,
     * which seeds it with the current view size, and reset to null by setLayoutPuzzle. Ratios
     * compound: width 1000, then ratio 1.2 gives 1200, then 1.1 gives 1320.
     */
    private PointF layoutSize;
    /**
     * The collage in use, which supplies the cells, the lines, the line shapes and the overlays.
     */
    private ImageSource puzzleLayout;

    /**
     * Rebuilt for each layout; it is visible while a cell is selected, and its
     * getSelectedImageLayout names the cell that rotate, flip, zoom, color and style act on.
     */
    private SelectionFrameView selectedLayout;// selectedLayout
    /**
     * Non-null while a floating image is being dragged for a swap; while it is set,
     * dispatchTouchEvent hands every event to handleTouchEvent.
     */
    private ImageLayerView editingLayout;// image layout
    /**
     * Created by setLayoutPuzzle for each layout; null before that call.
     */
    private HintControlView hintView;// hint area

    //outside listener
    private SelectedEditListener selectedEditListener;
    /**
     * Optional; when set, drawPuzzle sends it two events per render.
     */
    AnalyticsListener flurryAgentListener;

    /**
     * Edit state change listener
     *
     */
    public interface SelectedEditListener {
        /**
         * Edit state change callback
         * 
         * @param value
         *            true when the selection frame is visible
         */
        public void onEditStateChanged(boolean value);
    }

    /**
     * The listener is called by onSelected after the selection frame is shown or hidden, with true
     * when it is visible.
     */
    public void setSelectedEditListener(SelectedEditListener l) {
        this.selectedEditListener = l;
    }

    /**
     * Only the paint and the bounds helper are prepared here; there are no cells until
     * setLayoutPuzzle is called.
     */
    public CollageView(Context context, AttributeSet ats) {
        super(context, ats);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLUE);
        borderPaint.setStrokeWidth(5.f);
        locationHelper = new LocationBounds();
    }

    /**
     * move Method
     * 
     * @param ev
     */
    private void dragLayouts(MotionEvent ev) {
        // Both deltas are measured from the previous event, because dispatchTouchEvent updates
        // lastTouch after this returns.
        DisplayUtil displayUtil = DisplayUtil.getInstance();
        final float y = ev.getY() - lastTouch.y;
        boolean border = true;

        // horizontal divider
        if (horizontalLayout != null) {
            border = true;
            // Only the first neighbour on each side is tested, and each loop breaks after one
            // item. The move is made only when both sides pass.
            for (LayoutItem p : horizontalLayout.getBottomNeighbors()) {
                // The neighbour's rect is copied into locationHelper; a group neighbour is moved
                // whole on both edges, while a plain cell only has one edge shifted. The check
                // then needs the height to stay above getSizeSmall, the top to stay at or below
                // zero offset, and the bottom to stay past getSizeSmall. If getSizeSmall were 100,
                // a rect from 300 to 420 with y = -30 would end 300 to 390, height 90, and block
                // the move.
                p.getLocationRect(tempRect);
                locationHelper.setLocationRect(tempRect);
                if (p instanceof LayoutGroup) {
                    locationHelper.shiftBottom(y);
                    locationHelper.shiftTop(y);
                } else {
                    locationHelper.shiftBottom(y);
                }
                locationHelper.getLocationRect(tempRect);
                border = (locationHelper.getHeight() > displayUtil.getSizeSmall()
                        && tempRect.top >= 0.f
                        && (int) tempRect.bottom > displayUtil.getSizeSmall());
                break;
            }
            for (LayoutItem p : horizontalLayout.getTopNeighbors()) {
                p.getLocationRect(tempRect);
                locationHelper.setLocationRect(tempRect);
                if (p instanceof LayoutGroup) {
                    locationHelper.shiftBottom(y);
                    locationHelper.shiftTop(y);
                } else {
                    locationHelper.shiftTop(y);
                }
                locationHelper.getLocationRect(tempRect);
                // Combined with the bottom-side result, so one failing side is enough to block the
                // move.
                border = border && (locationHelper.getHeight() > displayUtil.getSizeSmall()
                        && tempRect.top >= 0.f
                        && (int) tempRect.bottom > displayUtil.getSizeSmall());
                break;
            }

            // The sign of the delta picks the edge method; a delta of exactly zero goes to
            // shiftTop.
            if (border) {
                if (y > 0.f) {
                    horizontalLayout.shiftBottom(y);
                } else {
                    horizontalLayout.shiftTop(y);
                }
            }
        }
        // vertical divider
        final float x = ev.getX() - lastTouch.x;
        // The vertical line uses the same trial, with width in place of height: the first child is
        // tested with its right edge shifted and the first overlay with its left edge shifted.
        if (verticalLayout != null) {
            border = true;
            for (LayoutItem line : verticalLayout.getChildren()) {
                line.getLocationRect(tempRect);
                locationHelper.setLocationRect(tempRect);
                if (line instanceof GroupItem) {
                    locationHelper.shiftLeft(x);
                    locationHelper.shiftRight(x);
                } else {
                    locationHelper.shiftRight(x);
                }
                locationHelper.getLocationRect(tempRect);
                // border is assigned here rather than combined, so the vertical decision does not
                // depend on the horizontal one.
                border = (locationHelper.getWidth() > displayUtil.getSizeSmall()
                        && tempRect.left >= 0.f
                        && (int) tempRect.right > displayUtil.getSizeSmall());
                break;
            }
            for (LayoutItem p : verticalLayout.getOverlays()) {
                p.getLocationRect(tempRect);
                locationHelper.setLocationRect(tempRect);
                if (p instanceof GroupItem) {
                    locationHelper.shiftLeft(x);
                    locationHelper.shiftRight(x);
                } else {
                    locationHelper.shiftLeft(x);
                }
                locationHelper.getLocationRect(tempRect);
                border = border && (locationHelper.getWidth() > displayUtil.getSizeSmall()
                        && tempRect.left >= 0.f
                        && (int) tempRect.right > displayUtil.getSizeSmall());
                break;
            }

            // Positive x goes to shiftRight, and zero or negative x goes to shiftLeft.
            if (border) {
                if (x > 0.f) {
                    verticalLayout.shiftRight(x);
                } else {
                    verticalLayout.shiftLeft(x);
                }
            }
        }

        // Crisscross
        if (divider != null) {
            // A grabbed line shape is moved on both axes with no size check, unlike the two
            // straight lines above.
            if (x > 0.f) {
                divider.shiftRight(x);
            } else {
                divider.shiftLeft(x);
            }
            if (y > 0.f) {
                divider.shiftBottom(y);
            } else {
                divider.shiftTop(y);
            }

        }
        // Polygon
        updateLayoutStates();
    }

    /**
     * Exchanges the images of the floating layer's cell and iv. Mask, source URI and filter are
     * exchanged first. If the two image sizes are close, the bitmaps and display matrices are then
     * exchanged directly; otherwise both bitmaps are recycled and reloaded from their URIs.
     * handleTouchEvent passes the layer's own cell when the drop misses every cell, so the cell is
     * swapped with itself.
     */
    private void swapLayoutImages(final PuzzleImageView iv) {
        // The layer's cell takes iv's values, and iv takes the values held by the layer itself, so
        // these eight calls exchange the two cells' mask, URI and filter state before any pixels
        // move.
        editingLayout.getImageLayout().setIsMaskColor(iv.isMaskColorEnabled());
        editingLayout.getImageLayout().setMaskColor(iv.getMaskColor());
        editingLayout.getImageLayout().setOriImageUri(iv.getOriImageUri());
        editingLayout.getImageLayout().setGpuFilterType(iv.getGpuFilterType());
        iv.setIsMaskColor(editingLayout.isMaskColorEnabled());
        iv.setMaskColor(editingLayout.getMaskColor());
        iv.setOriImageUri(editingLayout.getOriImageUri());
        iv.setGpuFilterType(editingLayout.getGpuFilterType());

        // Sizes 1000 and 900 give a ratio of 0.9, so the bitmaps are exchanged directly; sizes
        // 1000 and 500 give 0.5, so both images are reloaded.
        float biggerSize = Math.max((float) iv.getImageSize(), (float) editingLayout.getImageSize());
        float smallerSize = Math.min((float) iv.getImageSize(), (float) editingLayout.getImageSize());
        float ratio = smallerSize / biggerSize;
        if (ratio > 0.8) {
            editingLayout.getImageLayout().showBitmap(iv.getBitmap(), iv.getDisplayMatrix());
            iv.showBitmap(editingLayout.getBitmap(), editingLayout.getDisplayMatrix());
            iv.invalidate();
            editingLayout.getImageLayout().invalidate();
            // Removing the layer and clearing editingLayout hands later touches back to line
            // handling in dispatchTouchEvent.
            removeView(editingLayout);
            editingLayout = null;
        } else {
            // Each view is cleared before its bitmap is recycled, so that neither keeps drawing a
            // recycled bitmap.
            final Bitmap bmpToSet = iv.getBitmap();
            iv.clear();
            if (null != bmpToSet && !bmpToSet.isRecycled()) {
                bmpToSet.recycle();
            }

            final Bitmap bmpAnother = editingLayout.getBitmap();
            editingLayout.clear();
            if (null != bmpAnother && !bmpAnother.isRecycled()) {
                bmpAnother.recycle();
            }

            // reload both images from their original sources
            final BitmapLoader imageLoader = new BitmapLoader();
            // The URI here was set from iv at the start of this method, so the layer's cell loads
            // iv's former image; iv's URI, set from the layer, brings the layer's image into iv.
            imageLoader.setSource(getContext(), editingLayout.getImageLayout().getOriImageUri(),
                    editingLayout.getImageLayout().getImageSize());
            final BitmapLoader bmpToSetLoader = new BitmapLoader();
            bmpToSetLoader.setSource(getContext(), iv.getOriImageUri(), iv.getImageSize());
            // The second loader is started only inside this callback, so the two decodes run one
            // after the other; if editingLayout is already null when this runs, the second load
            // never starts.
            imageLoader.setCallback(new BitmapCallback() {

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (null != editingLayout) {
                        if (editingLayout.getImageLayout() != null) {
                            GpuFilterType t = editingLayout.getImageLayout().getGpuFilterType();
                            if (t == GpuFilterType.NOFILTER) {
                                // Without a filter, the decoded bitmap is shown right away with
                                // iv's current display matrix.
                                editingLayout.getImageLayout().showBitmap(bitmap, iv.getDisplayMatrix());
                            } else {
                                final PuzzleImageView img = editingLayout.getImageLayout();
                                // The filtered copy is shown, and the unfiltered decode is
                                // recycled once the filter result arrives.
                                FilterUtils.applyFilter(getContext(), bitmap, t, new BitmapCallback() {

                                    @Override
                                    public void onBitmapReady(Bitmap bitmap2) {
                                        if (null != bitmap && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                        img.showBitmap(bitmap2, iv.getDisplayMatrix());
                                    }
                                });
                            }

                            // now we can load the other bitmap
                            bmpToSetLoader.start();
                        }
                    }

                }

            });

            bmpToSetLoader.setCallback(new BitmapCallback() {

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (null != editingLayout) {
                        // The filter type comes from the layer, which matches the value given to
                        // iv at the start of this method.
                        GpuFilterType t = editingLayout.getGpuFilterType();
                        if (t == GpuFilterType.NOFILTER) {
                            iv.showBitmap(bitmap, editingLayout.getDisplayMatrix());
                            // editingLayout is cleared only after iv shows its image, so touches
                            // keep going to handleTouchEvent until this point.
                            editingLayout = null;
                        } else {
                            final Matrix matrix = editingLayout.getDisplayMatrix();
                            FilterUtils.applyFilter(getContext(), bitmap, t, new BitmapCallback() {

                                @Override
                                public void onBitmapReady(Bitmap bitmap2) {
                                    if (null != bitmap && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }

                                    iv.showBitmap(bitmap2, matrix);
                                    editingLayout = null;
                                }
                            });
                        }
                    }
                }
            });

            // The first load starts now, while the layer view is removed at once; editingLayout
            // stays set until the second callback runs.
            imageLoader.start();
            removeView(editingLayout);
        }
    }

    // refresh line crossovers and polygon layouts after a change
    private void updateLayoutStates() {
        // Crossovers are cleared first, then polygon cells rebuild their listeners and params from
        // the current positions, and only then are the line extreme points recomputed, so they
        // reflect the updated cells.
        for (LayoutLine p : puzzleLayout.getLayoutLines()) {
            p.clearCrossovers();
        }
        for (PuzzleImageView layout : puzzleLayout.getImageLayouts()) {
            if (layout instanceof RoundedPolygonView) {
                ((RoundedPolygonView) layout).initListeners();
                ((RoundedPolygonView) layout).updateLayoutParams();
            }
        }
        for (LayoutLine p : puzzleLayout.getLayoutLines()) {
            p.findExtremePoints();
        }
    }

    /**
     * 
     * Rotate
     * 
     */
    public void rotateSelected() {
        // Does nothing when no cell is selected or the selected cell has no live bitmap.
        if (selectedLayout == null) {
            return;
        }
        PuzzleImageView layout = selectedLayout.getSelectedImageLayout();
        if (layout == null) {
            return;
        }
        Bitmap bmp = layout.getBitmap();
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        Matrix matrix = new Matrix();
        // The bitmap is turned 90 degrees about its centre; createBitmap returns the bounding box
        // of the turned image, so a 400 by 300 bitmap becomes 300 by 400.
        matrix.postRotate(90.f, bmp.getWidth() / 2, bmp.getHeight() / 2);
        Bitmap sbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // createBitmap may return the same object; the old bitmap is recycled only when a new one
        // was made, and the view lets go of it first.
        if (bmp != sbmp) {
            if (null != bmp && !bmp.isRecycled()) {
                layout.setImageBitmap(null);
                bmp.recycle();
            }
        }
        // The turned bitmap keeps the previous display matrix, with a zoom range of 1 to 4.
        layout.setImageBitmap(sbmp, layout.getDisplayMatrix(), 1.f, 4.f);
    }

    /**
     * Stretches the collage horizontally by ratio. Cells and horizontal lines are scaled in x,
     * while each vertical line keeps its width and only its centre is scaled: a line from 495 to
     * 505 with ratio 1.2 moves its centre from 500 to 600 and ends up from 595 to 605.
     */
    public void stretchWidth(float ratio) {
        List<PuzzleImageView> list = puzzleLayout.getImageLayouts();
        DisplayUtil d = DisplayUtil.getInstance();
        RectF rf = new RectF();
        for (PuzzleImageView p : list) {
            p.getLocationRect(rf);
            d.scaleRect(rf, ratio, 1.f);
            p.setLocationRect(rf);
            if (p instanceof RoundedPolygonView) {
                ((RoundedPolygonView) p).scaleByX(ratio);
            }
        }
        List<LayoutGroup> horizontalList = puzzleLayout.getHorizontalLines();
        for (LayoutGroup hori : horizontalList) {
            hori.getLocationRect(rf);
            d.scaleRect(rf, ratio, 1.f);
            hori.setLocationRect(rf);
        }
        List<GroupItem> verticalList = puzzleLayout.getVerticalLines();
        for (GroupItem v : verticalList) {
            v.getLocationRect(rf);
            float centerX = rf.left + rf.width() / 2.f;
            centerX = d.multiply(centerX, ratio);
            float width = rf.width();
            rf.left = centerX - width / 2.f;
            rf.right = centerX + width / 2.f;
            v.setLocationRect(rf);
        }
        // Seeded on the first stretch, so later calls scale the size already reached rather than
        // the laid-out width.
        if (layoutSize == null) {
            layoutSize = new PointF(getWidth(), getHeight());
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutSize.x = d.multiply(layoutSize.x, ratio);
        // Rounded to the nearest pixel, so 1319.6 becomes 1320.
        lp.width = (int) (layoutSize.x + .5f);
        if (hintView != null) {
            hintView.multiplyScaleX(ratio);
        }

    }

    /**
     * Draws the whole collage onto c at width by height, mapping each cell and overlay from this
     * view's size. At the same time it collects flags for the analytics event: any filtered cell,
     * a nonzero padding, any cell using RectLayoutDraw or RoundRectClipDrawer, and any
     * path-clipped cell.
     */
    public void drawPuzzle(Canvas c, int width, int height) {
        boolean isFilter = false;
        boolean isRound = false;
        boolean isIrregular = false;
        for (final PuzzleImageView layout : puzzleLayout.getImageLayouts()) {
            if (layout.getGpuFilterType() != GpuFilterType.NOFILTER)
                isFilter = true;
            if (layout.getLayoutDraw() instanceof RectLayoutDraw
                    || layout.getLayoutDraw() instanceof RoundRectClipDrawer) {
                isRound = true;
            }
            if (layout.getLayoutDraw() instanceof PathClipDrawer) {
                isIrregular = true;
            }

            drawLayout(layout, c, width, height);
        }
        for (OverlayImageView imageView2 : puzzleLayout.getImageLayers()) {
            RectF rectf = new RectF();
            imageView2.getLocationRect(rectf);
            DisplayUtil d = DisplayUtil.getInstance();
            // Each overlay rect is converted per axis with DisplayUtil.scaleValue, using the
            // output size and this view's size, and the whole bitmap is then stretched into it.
            rectf = new RectF(DisplayUtil.scaleValue(rectf.left, width, getWidth()),
                    DisplayUtil.scaleValue(rectf.top, height, getHeight()),
                    DisplayUtil.scaleValue(rectf.right, width, getWidth()),
                    DisplayUtil.scaleValue(rectf.bottom, height, getHeight()));
            Bitmap bmp = imageView2.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                c.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), rectf, null);
            }
        }
        // analytics

        Map<String, String> features = new HashMap<String, String>();
        if (isFilter) {
            features.put("isFilter", "YES");
        } else {
            features.put("isFilter", "NO");
        }
        // Padding is compared with zero exactly.
        if (paddingLayout == 0) {
            features.put("isPadding", "NO");
        } else {
            features.put("isPadding", "YES");
        }
        if (isRound) {
            features.put("isRound", "YES");
        } else {
            features.put("isRound", "NO");
        }
        if (isIrregular) {
            features.put("isIrregular", "YES");
        } else {
            features.put("isIrregular", "NO");
        }
        // Any output that is not square is reported as "5:4".
        if (width == height) {
            features.put("isScale", "1:1");
        } else {
            features.put("isScale", "5:4");
        }
        // Each of the two events is sent only when a listener is set.
        if (flurryAgentListener != null)
            flurryAgentListener.onEvent("share4", features);

        // analytics
        Map<String, String> templateInfo = new HashMap<String, String>();
        templateInfo.put("templateName", puzzleLayout.getTemplateName());
        if (flurryAgentListener != null)
            flurryAgentListener.onEvent("template4", templateInfo);
    }

    /**
     * The work runs later on the handler's thread. A new layer is ignored while one is already
     * being dragged; otherwise it becomes editingLayout, which sends touches to handleTouchEvent,
     * and every cell is flagged to avoid.
     */
    public void addImageLayoutView(final ImageLayerView iv) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (null != iv) {
                    if (editingLayout != null) {
                        return;
                    }
                    editingLayout = iv;
                    addView(editingLayout);
                    for (PuzzleImageView puzzle : puzzleLayout.getImageLayouts()) {
                        puzzle.setIsAvoid(true);
                        puzzle.invalidate();
                    }
                }
            }
        });
    }

    @Override
    public void onSelected(PuzzleImageView imageView) {// select listener
        // Acts as a toggle: picking a different cell, or any cell while the frame is hidden, shows
        // the frame around that cell, while picking the cell already shown hides the frame and the
        // hint.
        imageView.invalidate();
        if (selectedLayout == null) {
            return;
        }
        if (hintView == null) {
            return;
        }
        if (selectedLayout.getVisibility() != View.VISIBLE
                || selectedLayout.getSelectedImageLayout() != imageView) {
            RectF rf = new RectF();
            imageView.getInnerRect(rf);
            selectedLayout.setLocationRect(rf);

            PuzzleImageView layout = selectedLayout
                    .getSelectedImageLayout();
            if (null != layout) {
                // The previous cell's listener is removed, so the frame follows only the newly
                // selected cell.
                layout.setLayoutListener(null);
            }
            imageView.setLayoutListener(selectedLayout);
            selectedLayout.setSelectedImageLayout(imageView);

            hintView.setHintControlState(HintControlView.HintState.SINGLE);
            hintView.setImageLayout(imageView);
            selectedLayout.setVisibility(View.VISIBLE);
            hintView.setVisibilityImmediate(View.VISIBLE);
            hintView.invalidate();
            if (selectedEditListener != null) {
                selectedEditListener
                        .onEditStateChanged(selectedLayout.getVisibility() == View.VISIBLE);
            }
        } else {
            hintView.setHintControlState(HintControlView.HintState.ALL);
            selectedLayout.setVisibility(View.INVISIBLE);
            hintView.setVisibilityImmediate(View.INVISIBLE);
            if (selectedEditListener != null) {
                selectedEditListener
                        .onEditStateChanged(selectedLayout.getVisibility() == View.VISIBLE);
            }
        }

    }

    /**
     * save and restore bracket the clip, so each cell's clip does not carry over to the next cell
     * or to the overlays drawn after it.
     */
    public void drawLayout(PuzzleImageView layout, Canvas c, int width, int height) {
        c.save();
        RectF rectf = new RectF();
        layout.getInnerRect(rectf);
        DisplayUtil d = DisplayUtil.getInstance();
        rectf = new RectF(DisplayUtil.scaleValue(rectf.left, width, getWidth()),
                DisplayUtil.scaleValue(rectf.top, height, getHeight()),
                DisplayUtil.scaleValue(rectf.right, width, getWidth()),
                DisplayUtil.scaleValue(rectf.bottom, height, getHeight()));
        c.clipRect(rectf);
        if (layout.getLayoutDraw() != null) {
            layout.getLayoutDraw().drawScaled(c, width, height, getWidth(), getHeight());
        } else {
            // Fallback without a layout drawer: the view's matrix is applied, scaled by the
            // output-to-view width ratio, then offset to the layout's scaled origin. The height
            // ratio is not applied to the image itself.
            FastBitmapDrawable d1 = (FastBitmapDrawable) layout.getDrawable();
            if (d1 != null) {
                Bitmap bmp = d1.getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    Matrix m = layout.getImageViewMatrix();
                    Matrix m1 = new Matrix();
                    m1.set(m);
                    // With an output width of 2000 and a view width of 1000, the scale is 2.
                    float scale = (float) width / (float) getWidth();
                    m1.postScale(scale, scale);
                    m1.postTranslate(rectf.left, rectf.top);
                    c.drawBitmap(bmp, m1, null);
                }
            }
        }
        if (layout.isMaskColorEnabled()) {
            // drawColor fills only the current clip, so the mask tints just this cell.
            c.drawColor(layout.getMaskColor());
        }
        c.restore();
    }

    /**
     * dispatchTouchEvent calls this only while editingLayout is set; the move branch uses it
     * without a null check.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouch.set(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The layer follows the finger by the step delta, and only the cells containing the
            // finger have their avoid flag cleared.
            float y = event.getY() - lastTouch.y;
            if (y > 0) {
                editingLayout.shiftBottom(y);
            } else {
                editingLayout.shiftTop(y);
            }
            float x = event.getX() - lastTouch.x;
            if (x > 0) {
                editingLayout.shiftRight(x);
            } else {
                editingLayout.shiftLeft(x);
            }

            for (final PuzzleImageView iv : puzzleLayout.getImageLayouts()) {
                if (iv.containsPoint(event.getX(), event.getY())) {
                    iv.setIsAvoid(false);
                } else {
                    iv.setIsAvoid(true);
                }
                iv.invalidate();
            }

            lastTouch.x = event.getX();
            lastTouch.y = event.getY();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release, the layer is swapped with each cell under the finger. After a direct
            // swap editingLayout becomes null, so later cells skip the swap. If no cell matched,
            // the layer's own cell is swapped with itself.
            boolean isMoveFailed = true;
            for (final PuzzleImageView iv : puzzleLayout.getImageLayouts()) {
                iv.setIsAvoid(false);
                iv.invalidate();
                if (null != editingLayout) {
                    if (iv.containsPoint(event.getX(), event.getY())) {
                        swapLayoutImages(iv);
                        isMoveFailed = false;
                    }
                }
            }

            if (isMoveFailed) {// move failed
                if (null != editingLayout) {
                    swapLayoutImages(editingLayout.getImageLayout());
                }
            }
            invalidate();

        }
        // Every event is consumed, so child views get no touches during a layer drag.
        return true;
    }

    /**
     * 
     * flipSelectedVertical
     * 
     */
    public void flipSelectedVertical() {
        // Does nothing when there is no frame or no selected cell.
        if (selectedLayout == null) {
            return;
        }
        PuzzleImageView ii = selectedLayout.getSelectedImageLayout();
        if (ii == null) {
            return;
        }
        ii.flipVertical();
    }

    /**
     * 
     * stretchHeight
     * 
     * @param ratio
     */
    public void stretchHeight(float ratio) {
        // Mirrors stretchWidth on the y axis: cells and vertical lines are scaled in y, and each
        // horizontal line keeps its height while only its centre is scaled.
        List<PuzzleImageView> list = puzzleLayout.getImageLayouts();

        DisplayUtil d = DisplayUtil.getInstance();
        RectF rf = new RectF();
        for (PuzzleImageView p : list) {
            p.getLocationRect(rf);
            d.scaleRect(rf, 1.f, ratio);
            p.setLocationRect(rf);
            if (p instanceof RoundedPolygonView) {
                ((RoundedPolygonView) p).scaleByY(ratio);
            }
        }
        List<LayoutGroup> horizontalList = puzzleLayout.getHorizontalLines();
        for (LayoutGroup hori : horizontalList) {
            hori.getLocationRect(rf);
            float centerY = rf.top + rf.height() / 2.f;
            centerY = d.multiply(centerY, ratio);
            float height = rf.height();
            rf.top = centerY - height / 2.f;
            rf.bottom = centerY + height / 2.f;
            hori.setLocationRect(rf);
        }
        List<GroupItem> verticalList = puzzleLayout.getVerticalLines();
        for (GroupItem v : verticalList) {
            v.getLocationRect(rf);
            d.scaleRect(rf, 1.f, ratio);
            v.setLocationRect(rf);
        }

        // Seeded on the first stretch of either axis; layoutSize.y compounds across calls just as
        // x does.
        if (layoutSize == null) {
            layoutSize = new PointF(getWidth(), getHeight());
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutSize.y = d.multiply(layoutSize.y, ratio);
        lp.height = (int) (layoutSize.y + .5f);
        if (hintView != null) {
            hintView.multiplyScaleY(ratio);
        }

    }

    public void flipSelectedHorizontal() {
        // Does nothing when there is no frame or no selected cell.
        if (selectedLayout == null) {
            return;
        }
        PuzzleImageView ii = selectedLayout.getSelectedImageLayout();
        if (ii == null) {
            return;
        }
        ii.flipHorizontal();
    }

    /**
     * 
     * Zoom Out
     * 
     */
    public void zoomOutSelected() {
        if (selectedLayout == null) {
            return;
        }
        PuzzleImageView ii = selectedLayout.getSelectedImageLayout();
        if (ii == null) {
            return;
        }
        // Steps down by 0.15 from the current scale, so 1.0 becomes 0.85; the second argument sets
        // the zoomTo duration.
        ii.zoomTo(ii.getScale() - .15f, 100);
    }

    /**
     * dispatchTouchEvent
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pointer count is passed to every cell on multi-touch events before any routing
        // happens.
        if (ev.getPointerCount() >= 2) {// pinch
            for (PuzzleImageView puzzle : puzzleLayout.getImageLayouts()) {
                puzzle.setPoint(ev.getPointerCount());
            }
        }
        // A floating layer drag takes priority over line handling.
        if (null != editingLayout) {
            return handleTouchEvent(ev);
        }
        if (puzzleLayout != null) {
            puzzleEnabled = puzzleLayout.isLineDragEnabled();
        }
        if (!puzzleEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        boolean includeMe = false;

        // At touch-down, the first horizontal line containing the point, the first vertical line
        // hit and the first line shape near the point are each recorded, and dragLayouts moves all
        // of them together.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            horizontalLayout = null;
            verticalLayout = null;
            divider = null;
            lastTouch.set(ev.getX(), ev.getY());
            final List<LayoutGroup> horizontalLines = puzzleLayout.getHorizontalLines();
            for (LayoutGroup p : horizontalLines) {
                if (p.containsPoint(ev.getX(), ev.getY())) {
                    horizontalLayout = p;
                    includeMe = true;
                    System.out.println("DD-Horizontal");
                    break;
                }
            }

            List<GroupItem> verticalLines = puzzleLayout.getVerticalLines();
            for (GroupItem p : verticalLines) {
                if (p.hitTest(ev.getX(), ev.getY())) {
                    verticalLayout = p;
                    includeMe = true;
                    System.out.println("DD-Vertical");
                    break;
                }
            }
            // Polygon
            if (puzzleLayout.getLineShapes() != null) {
                // Polygon state is refreshed before the shapes are tested, so isNearLine uses the
                // current geometry.
                updateLayoutStates();
            }
            for (LineShape c : puzzleLayout.getLineShapes()) {
                if (c.isNearLine(ev.getX(), ev.getY())) {
                    divider = c;
                    includeMe = true;
                    break;
                }
            }

            if (includeMe) {
                hasTouched = true;
                // Child touch is turned off while a line is held, so the cells do not also react
                // to the drag; it is turned back on at ACTION_UP.
                puzzleLayout.setChildTouchEnabled(false);
                if (hintView != null) {
                    hintView.setVisibility(View.VISIBLE);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            dragLayouts(ev);
            lastTouch.x = ev.getX();
            lastTouch.y = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            puzzleLayout.setChildTouchEnabled(true);
            if (selectedLayout != null && hintView != null) {
                // The hint stays shown after release only while a cell is selected.
                if (selectedLayout.getVisibility() == View.INVISIBLE) {// no image selected, hide control points
                    hintView.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (hintView != null) {
            hintView.invalidate();
        }
        // Events reach the child views only while child touch is on; otherwise this view consumes
        // the event and requests layout so the moved cells are laid out again.
        if (puzzleLayout.isChildTouchEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        requestLayout();
        return true;
    }

    /**
     * 
     * Zoom InSelected
     */
    public void zoomInSelected() {
        // Steps up by 0.15 from the current scale, so 1.0 becomes 1.15.
        if (selectedLayout == null) {
            return;
        }
        PuzzleImageView ii = selectedLayout.getSelectedImageLayout();
        if (ii == null) {
            return;
        }
        ii.zoomTo(ii.getScale() + .15f, 100);
    }

    /**
     * 
     * Template Style
     * 
     */
    public void cycleLayoutDraw() {
        // Cycles the cell style. Any drawer other than RectLayoutDraw, null included, becomes
        // RectLayoutDraw. RectLayoutDraw becomes a path clip for polygon cells, a rounded clip
        // when layoutRound is nonzero, and otherwise no drawer.
        if (selectedLayout == null) {
            return;
        }
        PuzzleImageView ii = selectedLayout.getSelectedImageLayout();
        if (ii == null) {
            return;
        }
        if (!(ii.getLayoutDraw() instanceof RectLayoutDraw)) {
            ii.setLayoutDraw(new RectLayoutDraw(ii));
        } else {
            if (ii instanceof RoundedPolygonView) {
                ii.setLayoutDraw(new PathClipDrawer(ii, ((RoundedPolygonView) ii).getPath()));
            } else {
                if (layoutRound != 0.f) {// round
                    RoundRectClipDrawer r = new RoundRectClipDrawer(ii);
                    r.setRadiusRatio(layoutRound);
                    r.setCornerRadius(puzzleLayout.getCornerRadius());
                    ii.setLayoutDraw(r);
                } else {
                    ii.setLayoutDraw(null);
                }
            }
        }
        ii.invalidate();
    }

    /**
     * 
     * hideSelectedLayout
     */
    public void hideSelectedLayout() {
        // Only the frame is hidden; the hint view and the edit listener are left unchanged.
        if (selectedLayout == null) {
            return;
        }
        selectedLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 
     * setLayoutPuzzle
     * 
     * @param value
     */
    public void setLayoutPuzzle(ImageSource value) {
        // The previous layout is taken down first: cells are hidden and their bitmaps detached and
        // recycled, overlay bitmaps are recycled, and every view is removed, including the frame
        // and hint in the outside container.
        if (puzzleLayout != null) {
            for (PuzzleImageView layout : puzzleLayout.getImageLayouts()) {
                if (layout == null) {
                    continue;
                }
                layout.setVisibility(View.INVISIBLE);
                Bitmap bmp = layout.getBitmap();
                layout.setImageBitmap(null);
                if (null != bmp && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (OverlayImageView imageView2 : puzzleLayout.getImageLayers()) {
                imageView2.recycleBitmap();
            }
            removeAllViews();
            selectedLayout = null;
            if (selectedLayoutCan != null) {
                selectedLayoutCan.removeAllViews();
            }
            hintView = null;
        }
        puzzleLayout = value;
        if (puzzleLayout != null) {
            hasTouched = false;
            puzzleLayout.setCollageView(this);
            // Cells are added before the overlays, so the overlays draw above them; the frame and
            // hint are added last, on top.
            for (PuzzleImageView layout : puzzleLayout.getImageLayouts()) {
                addView(layout);
                layout.setSelectedLayoutListener(this);
            }
            for (OverlayImageView imageView2 : puzzleLayout.getImageLayers()) {
                imageView2.loadBitmap();
                addView(imageView2);
            }

            selectedLayout = new SelectionFrameView(getContext());
            selectedLayout.setLayoutPuzzle(puzzleLayout);
            selectedLayout.setVisibility(INVISIBLE);
            hintView = new HintControlView(getContext(), puzzleLayout);
            // Reset so the next stretch starts again from the new layout's size.
            layoutSize = null;
            if (selectedLayoutCan != null) {
                selectedLayoutCan.addView(selectedLayout);
                selectedLayoutCan.addView(hintView,
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                addView(selectedLayout);
                addView(hintView,
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Half a second later, on the handler's thread, polygon cells and line crossovers are
            // recomputed for the layout stored at that time.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (puzzleLayout.getLayoutLines() != null) {
                        updateLayoutStates();
                        requestLayout();
                    }
                }
            }, 500);
            handler.postDelayed(new Runnable() {
                // The hint view is captured when the task is posted; after 3 seconds the hint is
                // hidden only if no line was grabbed, the layout has not been replaced, and no
                // cell is selected.
                private HintControlView capturedHintView = hintView;

                @Override
                public void run() {
                    if (!hasTouched) {
                        if (null != hintView && null != selectedLayout) {
                            if (capturedHintView == hintView) {
                                if (selectedLayout.getVisibility() != View.VISIBLE) {
                                    hintView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }

                }

            }, 3000);
            invalidate();
        }
    }

    /**
     * 
     * setSelectLayoutColor
     * 
     * @param col
     */
    public void setSelectLayoutColor(int col) {
        // Only acts while the frame is visible. Exactly Color.WHITE turns the mask off, and any
        // other value turns it on with that color.
        if (selectedLayout == null) {
            return;
        }
        if (selectedLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        PuzzleImageView layout = selectedLayout.getSelectedImageLayout();
        if (layout != null) {
            if (col == Color.WHITE) {
                layout.setIsMaskColor(false);
            } else {
                layout.setIsMaskColor(true);
                layout.setMaskColor(col);
            }
            layout.invalidate();
        }
    }

    /**
     * setAllPadding
     * 
     * @param padding
     */
    public void setAllPadding(float padding) {
        paddingLayout = DisplayUtil.getInstance().scaleDp(padding);
        paddingLayout = padding;
        // Each cell gets the stored padding, and each line shape, when the list exists, gets the
        // padding argument as an offset.
        for (PuzzleImageView iv : puzzleLayout.getImageLayouts()) {
            iv.setPaddingLayout(paddingLayout);
        }
        // Padding setOffset
        List<LineShape> list = puzzleLayout.getLineShapes();
        if (list != null) {
            for (LineShape p : list) {
                p.setOffset(padding);
            }
        }
    }

    /**
     * 
     * setLayoutRoundScale
     * 
     * @param value
     */
    public void setLayoutRoundScale(float value) {
        // Only stores the ratio, with no redraw; cycleLayoutDraw uses it on its next call.
        layoutRound = value;
    }

    /**
     * 
     * setLayoutRound
     */
    public void setLayoutRound(float scale) {
        // A zero scale removes only RoundRectClipDrawer drawers and keeps the other drawers. A
        // nonzero scale first gives a round drawer to every cell that has no drawer, then sets the
        // ratio on every round drawer, including ones that already existed.
        this.layoutRound = scale;// round scale
        if (layoutRound == 0.f) {// Rect
            for (PuzzleImageView layout : puzzleLayout.getImageLayouts()) {
                if (layout.getLayoutDraw() instanceof RoundRectClipDrawer) {
                    layout.setLayoutDraw(null);
                    layout.invalidate();
                }

            }
        } else {// round
            for (PuzzleImageView layout : puzzleLayout.getImageLayouts()) {
                Painter d = layout.getLayoutDraw();
                if (d == null) {
                    RoundRectClipDrawer r = new RoundRectClipDrawer(layout);
                    r.setCornerRadius(puzzleLayout.getCornerRadius());
                    layout.setLayoutDraw(r);
                }
            }

            for (PuzzleImageView layout : puzzleLayout.getImageLayouts()) {
                Painter d = layout.getLayoutDraw();
                if (d instanceof RoundRectClipDrawer) {
                    ((RoundRectClipDrawer) d).setRadiusRatio(layoutRound);
                    layout.invalidate();
                }

            }
        }
        // style round
        for (PuzzleImageView p : puzzleLayout.getImageLayouts()) {
            if (p instanceof RoundedPolygonView) {
                ((RoundedPolygonView) p).setLayoutRound(scale);
            }
            if (p instanceof PathGroupView) {
                ((PathGroupView) p).setLayoutRound(scale);
            }
        }
        if (puzzleLayout.getLayoutLines() != null) {
            updateLayoutStates();
        }

    }

    /**
     * getLayoutRoundScale
     * 
     * @return
     */
    public float getLayoutRoundScale() {
        return layoutRound;
    }

    /**
     * 
     * getPaddingLayout
     * 
     * @return
     */
    public float getPaddingLayout() {
        return paddingLayout;
    }

    /**
     * Null before the first setLayoutPuzzle call.
     */
    public SelectionFrameView getSelectedLayout() {
        return selectedLayout;
    }

    public RelativeLayout getSelectedLayoutCan() {
        return selectedLayoutCan;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Must be set before setLayoutPuzzle for that layout's frame and hint to be placed in it.
     */
    public void setSelectedLayoutCan(RelativeLayout selectedLayoutCan) {
        this.selectedLayoutCan = selectedLayoutCan;
    }

    /**
     * Used by drawPuzzle; it may be null, in which case no events are sent.
     */
    public void setFlurryAgentListener(AnalyticsListener flurryAgentListener) {
        this.flurryAgentListener = flurryAgentListener;
    }

}
