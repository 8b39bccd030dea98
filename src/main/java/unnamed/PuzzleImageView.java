/*
 * An ImageViewTouch cell of a photo collage that shows one photo inside a rectangle and also acts
 * as a LayoutItem. imageRect holds the cell's full bounds and innerRect the same bounds inset by
 * paddingLayout on every side; the view's RelativeLayout margins and size follow innerRect. Edge
 * shifts, neighbour links and location changes update this view and are then forwarded to an
 * optional layoutListener. setLocationRect must run before any shift or setPaddingLayout, because
 * they read the two rectangles it creates. Touches reach the zoom and pan handling only while an
 * ImageSource allows them, and long presses and drags turn that source's swap mode on and off.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class PuzzleImageView extends ImageViewTouch implements ImageViewTouch.OnImageViewTouchSingleTapListener, LayoutItem  {

    private ImageSource layoutPuzzle;
    private Painter layoutDraw;
    private MotionEvent lastEvent;
    /**
     * Full cell bounds in the parent's coordinates, reported by getLocationRect.
     */
    protected RectF imageRect;
    /**
     * imageRect inset by paddingLayout; the layout params place the view on this rectangle.
     */
    protected RectF innerRect;
    private float paddingLayout;
    /**
     * Keeps the first rectangle passed to setLocationRect; later calls leave it as it is.
     */
    private RectF originalRect;
    /**
     * Receives each shift, neighbour and location call after this view has handled it.
     */
    private LayoutItem layoutListener;
    private boolean isMaskColor;
    private int maskColor;
    private Uri originalUri;
    private GpuFilterType gpuFilterType = GpuFilterType.NOFILTER;
    /**
     * Last bitmap given to setImageBitmap or setmBitmap, read by getBitmap and toImageLayerView.
     */
    private Bitmap bitmap;
    private DrawOptions imageExtras;
    private SelectedListener selectedListener;
    /**
     * When true, and no painter is set, onDraw covers the image with a fixed colour.
     */
    private boolean avoid = false;
    private String name = null;
    private int imageSize;
    /**
     * Checked on a long press: above 1, the press resets it to 0 instead of starting a swap.
     */
    private int point = 0;
    /**
     * When true, pans translate the image directly instead of going through the base panBy, and
     * the minimum zoom is 0.1 instead of 1.
     */
    private boolean freeMove = false;

    public PuzzleImageView(Context context) {
        super(context, null);
        initListeners();
    }
    public PuzzleImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        initListeners();
    }

    public interface SelectedListener{
        void onSelected(PuzzleImageView view);
    }

    /*Listener para el algoritmo drag and drop*/
    private void initListeners(){
        // A long press either resets point or turns swapping on and starts a swap from this view.
        // Returning false reports the press as not consumed.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(getPoint()>1){
                    setPoint(0);
                }else {
                    if (layoutPuzzle != null) {
                        layoutPuzzle.setSwapEnabled(true);
                        layoutPuzzle.startSwap(PuzzleImageView.this);
                    }
                }
                return false;
            }
        });
        setSingleTapListener(this);
    }

    /*Modifica el layoutParam con las nuevas dimensiones del área de la imagen*/
    private void updateLayoutParams(){
        // Skips an inverted rectangle, which padding of more than half the cell would produce.
        // Adding 0.5 before the int cast rounds positive values to the nearest integer, so a left
        // of 10.6 becomes 11.
        if(innerRect.left <= innerRect.right && innerRect.top <= innerRect.bottom) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.leftMargin = (int) (innerRect.left + 0.5F);
            params.topMargin = (int) (innerRect.top + 0.5F);
            params.width = (int) (innerRect.width() + 0.5F);
            params.height = (int) (innerRect.height() + 0.5F);
        }
    }

    private void createLayoutParams(){
        // Builds fresh params and installs them, unlike updateLayoutParams, which edits the
        // current ones. The size passed to the constructor is then replaced by the rounded values.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)innerRect.width(), (int) innerRect.height());
        params.leftMargin = (int) (innerRect.left + 0.5F);
        params.topMargin = (int) (innerRect.top + 0.5F);
        params.width = (int) (innerRect.width() + 0.5F);
        params.height = (int) (innerRect.height() + 0.5F);
        setLayoutParams(params);
    }

    /**
     * The layer shares this view's bitmap and starts from its current display matrix, with the
     * same rect, name, mask and filter settings. setImageLayout links the layer back so it keeps
     * drawing with this view's matrix. Padding is not copied, so the layer covers the whole cell
     * rectangle.
     */
    public ImageLayerView toImageLayerView(){
        ImageLayerView v = new ImageLayerView(getContext());
        final RectF rect = new RectF();
        this.getLocationRect(rect);
        v.setLocationRect(rect);
        v.setName(getName());
        v.setImageBitmap(bitmap, getDisplayMatrix(), 1.f, 4.0f);
        v.setImageLayout(this);
        v.setIsMaskColor(isMaskColor);
        v.setMaskColor(maskColor);
        v.setOriImageUri(originalUri);
        v.setImageSize(imageSize);
        v.setGpuFilterType(gpuFilterType);
        return v;
    }

    @Override
    public void onSingleTapConfirmed() {
        if(selectedListener != null)
            selectedListener.onSelected(this);
    }

    /*Mueve la imagen(Scroll image)*/
    @Override
    protected void panBy(double distanceX, double distanceY) {
        if(freeMove) {
            // mBitmapRectTmp serves only as a float holder for the two distances.
            mBitmapRectTmp.set((float) distanceX, (float) distanceY, 0, 0);
            // Otherwise the base class handles the pan.
            postTranslate(mBitmapRectTmp.left, mBitmapRectTmp.top);
        }
        else
            super.panBy(distanceX, distanceY);
    }

    /*Desplaza el borde top, Bottom, Left, Right*/
    /*Modifica el margin y layout Params con las nuevas dimensiones del Layout*/
    @Override
    public void shiftTop(float delta) {
        // The edge moves by the signed delta, so a positive delta moves it down and shrinks the
        // cell. Params change only while innerRect keeps a positive height, and the +1 makes up
        // for the truncating cast. Example: an inner top of 10.7 gives margin 10, and a height of
        // 49.3 gives 50.
        imageRect.top += delta;
        innerRect.top += delta;
        if(innerRect.top < innerRect.bottom){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.topMargin = (int) innerRect.top;
            params.height = (int) (innerRect.height() + 1);
        }
        if(layoutListener != null)
            layoutListener.shiftTop(delta);
    }

    /*Displays the image; free movement allows a smaller minimum scale*/
    public void showBitmap(Bitmap b, Matrix matrix){
        if(freeMove) {
            setImageBitmap(b, matrix, 0.1f, 4.0f);
        }else{
            setImageBitmap(b, matrix, 1.f, 4.0f);
        }
    }
    /*Display the image in ImageView*/
    @Override
    public void setImageBitmap(Bitmap mBitmap, Matrix displayMatrix, float minScale, float maxScale) {
        // Keeps the bitmap for getBitmap and toImageLayerView before passing it to the base class.
        bitmap = mBitmap;
        setDisplayType(ImageViewTouchBase.DisplayType.NONE);
        super.setImageBitmap(mBitmap, displayMatrix, minScale, maxScale);
    }

    @Override
    public void getLocationRect(RectF result) {
        result.set(imageRect);
    }

    @Override
    public void addLeftNeighbor(LayoutItem layoutItem) {
        // The view keeps no neighbours itself. Links go to layoutListener and are dropped when it
        // is null.
        if(layoutListener != null)
            layoutListener.addLeftNeighbor(layoutItem);
    }

    public boolean isAvoid() {
        return avoid;
    }

    /**
     * x and y are in parent coordinates. Without a ClipPainter the whole imageRect counts; with
     * one, the point is moved into cell coordinates and the painter's hitTest decides. Example:
     * with imageRect at (100, 50), the point (130, 70) becomes hitTest(30, 20).
     */
    public boolean containsPoint(float x, float y) {
        boolean b;
        if(!(getLayoutDraw() instanceof ClipPainter)){
            RectF rectF = new RectF();
            getLocationRect(rectF);
            b = rectF.contains(x, y);
        }else {
            b = ((ClipPainter)getLayoutDraw()).hitTest(x-imageRect.left, y-imageRect.top);
        }
        return b;

    }

    /** The image is placed in the cell's own coordinates, wherever the cell sits in the collage. */
    @Override
    protected void onViewPortChanged(float left, float top, float right, float bottom) {
        super.onViewPortChanged(0, 0, right - left, bottom - top);
    }

    /** The photo's base matrix centres it and covers the cell; imagezoom's NONE keeps its pixel size. */
    @Override
    protected void getProperBaseMatrix(Drawable drawable, Matrix matrix, RectF rect) {
        // Example: a 200×100 cell with a 400×400 bitmap gives scale = max(0.5, 0.25) = 0.5, so the
        // bitmap is drawn 200×200 and shifted by (0, -50) from the cell's corner.
        float scale = Math.max(rect.width() / mBitmapRect.width(), rect.height() / mBitmapRect.height());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - mBitmapRect.width() * scale) / 2,
                rect.top + (rect.height() - mBitmapRect.height() * scale) / 2);
    }

    /** Before any zoom by the user the photo shows at its base matrix, whatever the display type. */
    @Override
    protected float getDefaultScale(DisplayType type) {
        return 1f;
    }

    /** The zoom without its sign, so a mirrored photo keeps its zoom. */
    @Override
    protected float getScale(Matrix matrix) {
        return Math.abs(super.getScale(matrix));
    }

    /** Scales the shown image about the view's centre; -1 mirrors it on that axis. */
    public void scaleBy(int sx, int sy) {
        mSuppMatrix.postScale(sx, sy, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(getImageViewMatrix());
    }

    public void flipHorizontal() {
        // Negating the y scale mirrors the image across the horizontal axis, swapping top and
        // bottom. zoomTo then applies the current unsigned scale.
        scaleBy(1,-1);
        zoomTo(getScale());
        invalidate();
    }

    @Override
    public void shiftLeft(float delta) {
        // Works like shiftTop for the left edge: a positive delta moves the edge right and narrows
        // the cell.
        imageRect.left += delta;
        innerRect.left += delta;
        if(innerRect.left < innerRect.right) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.leftMargin = (int) innerRect.left;
            params.width = (int) (innerRect.width() + 1);
        }
        if(layoutListener != null)
            layoutListener.shiftLeft(delta);
    }

    public void getInnerRect(RectF result){
        result.set(innerRect);
    }

    @Override
    public void addBottomNeighbor(LayoutItem layoutItem) {
        if(layoutListener != null)
            layoutListener.addBottomNeighbor(layoutItem);

    }

    public boolean isMaskColorEnabled() {
        return isMaskColor;
    }

    public void flipVertical() {
        // Negating the x scale mirrors the image across the vertical axis, swapping left and
        // right.
        scaleBy(-1, 1);
        zoomTo(getScale());
        invalidate();
    }

    @Override
    public void shiftRight(float delta) {
        // Only the width changes, because moving the right edge leaves the left margin in place.
        imageRect.right += delta;
        innerRect.right += delta;
        if(innerRect.left < innerRect.right) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.width = (int) (innerRect.width() + 1);
        }
        if(layoutListener != null)
            layoutListener.shiftRight(delta);
    }

    @Override
    public void addRightNeighbor(LayoutItem layoutItem) {
        if(layoutListener != null)
            layoutListener.addRightNeighbor(layoutItem);
    }

    @Override
    public void shiftBottom(float delta) {
        // Only the height changes, because moving the bottom edge leaves the top margin in place.
        imageRect.bottom += delta;
        innerRect.bottom += delta;
        if(innerRect.top < innerRect.bottom) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.height = (int) (innerRect.height() + 1);
        }
        if(layoutListener != null)
            layoutListener.shiftBottom(delta);
    }

    @Override
    public void addTopNeighbor(LayoutItem layoutItem) {
        if(layoutListener !=null)
            layoutListener.addTopNeighbor(layoutItem);
    }


    @Override
    public boolean equals(Object object) {
        boolean b = true;
        if(object instanceof LayoutItem){
            if((name != ((LayoutItem)object).getName())) b = false;
        }else {
            b = (this == object);
        }
        return b;
    }

    public GpuFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public DrawOptions getImageExtras() {
        return imageExtras;
    }

    public int getImageSize() {
        return imageSize;
    }

    public Painter getLayoutDraw() {
        return layoutDraw;
    }

    public int getMaskColor() {
        return maskColor;
    }

    @Override
    public String getName() {
        return name;
    }

    public Uri getOriImageUri() {
        return originalUri;
    }


    public float getPaddingLayout() {
        return paddingLayout;
    }

    public int getPoint() {
        return point;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A painter, when set, draws the whole cell. The base image drawing, the avoid shading and
        // the mask colour are then all skipped.
        if(layoutDraw != null) {
            layoutDraw.draw(canvas);
        }
        else {
            super.onDraw(canvas);
            if(avoid) {
                canvas.drawColor(Color.parseColor("#99000000"));
            }
            // The mask colour is drawn over the image and over any avoid shading.
            if(isMaskColor) canvas.drawColor(maskColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        lastEvent = event;
        // Touches are ignored until layoutPuzzle is set.
        if(layoutPuzzle != null && layoutPuzzle.isChildTouchEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Event coordinates are relative to the view, so imageRect's corner is added to
                // match containsPoint's parent coordinates. A press outside the shape is not
                // passed on and returns false, so the rest of that gesture is not delivered to
                // this view.
                b = containsPoint(event.getX() + imageRect.left, event.getY() + imageRect.top);
                if(b)
                    super.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves always reach the base class and turn swapping off, so a drag pans instead
                // of swapping until the finger lifts.
                super.onTouchEvent(event);
                if (layoutPuzzle != null)
                    layoutPuzzle.setSwapEnabled(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (layoutPuzzle != null)
                    layoutPuzzle.setSwapEnabled(true);
                super.onTouchEvent(event);
            }
        }
        // Only a press inside the shape returns true; moves and lifts always return false.
        return b;
    }

    public void setFreeMove(boolean freeMove) {
        this.freeMove = freeMove;
    }

    public void setGpuFilterType(GpuFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if(freeMove) {
            // A null matrix leaves the starting matrix to the base class, and the minimum zoom
            // follows freeMove as in showBitmap.
            setImageBitmap(bm, null, 0.1f, 4.0f);
        }else{
            setImageBitmap(bm, null, 1.f, 4.0f);
        }
    }

    public void setImageExtras(DrawOptions imageExtras) {
        this.imageExtras = imageExtras;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setIsAvoid(boolean avoid){
        this.avoid = avoid;
    }

    public void setIsMaskColor(boolean maskColor) {
        isMaskColor = maskColor;
    }

    public void setLayoutDraw(Painter layoutDraw) {
        this.layoutDraw = layoutDraw;
    }

    public void setLayoutListener(LayoutItem layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void setLayoutPuzzle(ImageSource layoutPuzzle) {
        this.layoutPuzzle = layoutPuzzle;
    }

    @Override
    public void setLocationRect(RectF rectF) {
        if(originalRect == null)
            originalRect = new RectF(rectF);
        // imageRect is a copy, so later edits to rectF do not move the cell. The current padding
        // is reapplied to the new bounds: a rect of (0,0,100,100) with padding 4 gives an
        // innerRect of (4,4,96,96).
        imageRect = new RectF(rectF);
        innerRect = new RectF();
        innerRect.left = imageRect.left + paddingLayout;
        innerRect.right = imageRect.right - paddingLayout;
        innerRect.top = imageRect.top + paddingLayout;
        innerRect.bottom = imageRect.bottom - paddingLayout;
        // The listener receives the caller's rect, not the padded one.
        createLayoutParams();
        if (layoutListener != null)
            layoutListener.setLocationRect(rectF);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriImageUri(Uri oriImageUri) {
        this.originalUri = oriImageUri;
    }

    public void setPaddingLayout(float paddingLayout) {
        this.paddingLayout = paddingLayout;
        // innerRect is always rebuilt from imageRect, so padding does not add up: setting 4 and
        // then 6 gives an inset of 6.
        innerRect.left = imageRect.left + this.paddingLayout;
        innerRect.right = imageRect.right - this.paddingLayout;
        innerRect.top = imageRect.top + this.paddingLayout;
        innerRect.bottom = imageRect.bottom - this.paddingLayout;
        updateLayoutParams();
        // A PathClipDrawer gets half the padding as its stroke width, truncated, so a padding of 5
        // gives 2.
        if(layoutDraw != null && layoutDraw instanceof PathClipDrawer){
            ((PathClipDrawer)layoutDraw).setStrokeWidth((int) (paddingLayout/2));
        }
    }

    public void setPoint(int point) {
        this.point = point;
    }


    public void setSelectedLayoutListener(SelectedListener selectedLayoutListener) {
        this.selectedListener = selectedLayoutListener;
    }

    public void setmBitmap(Bitmap mBitmap) {
        // Replaces the kept bitmap without changing the image the base class displays.
        this.bitmap = mBitmap;
    }

}
