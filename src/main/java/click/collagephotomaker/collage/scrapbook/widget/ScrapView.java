/*
 * Hosts a background image under a sticker canvas, places scrap photos, plain bitmaps and text on
 * that canvas, and flattens them into one bitmap. The canvas reports taps, selections, deletions
 * and edit start and end through the DragListener methods. These handlers keep the selected
 * StickerItem in currentSticker and one reference per sticker kind, and pass events on to a
 * ScrapListener. Ordering, flip, rotate, replace and the text getter act on currentSticker, so
 * they do nothing until a sticker is selected and again after onEditEnd clears it. Border, shadow
 * and corner settings are pushed to every scrap sticker and set the renderer's first-draw flag so
 * the canvas renders again.
 */
package click.collagephotomaker.collage.scrapbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.sticker.view.MyStickerCanvasView;
import click.collagephotomaker.collage.lib.sticker.view.StickerCanvasView;
import click.collagephotomaker.collage.lib.view.image.IgnoreRecycleImageView;

import java.util.Iterator;
import java.util.List;

import unnamed.DragListener;
import unnamed.BaseImageItem;
import unnamed.StickerItem;
import unnamed.ImageTransformPanel;
import unnamed.TextBitmapSticker;
import unnamed.DensityUtils;
import unnamed.FlipBitmap;
import unnamed.MaskedImageView;

/**
 * Registered as the sticker canvas callback in initView, so every canvas event in the DragListener
 * methods below arrives here.
 */
public class ScrapView extends FrameLayout implements DragListener {
    private IgnoreRecycleImageView bgImageView;
    private MyStickerCanvasView stickerView;

    /**
     * Bound to the thread that builds the view; posted tasks run after the current message, once
     * the canvas has handled the change just made.
     */
    private Handler handler = new Handler();
    private int borderColor = Color.WHITE;
    /**
     * The three placement matrices are created again by each scrap add, so scales and translations
     * from an earlier sticker are not added to the next one.
     */
    private Matrix scaleMatrix;
    private Matrix rotateMatrix;
    private Matrix translateMatrix;
    private ImageTransformPanel transformPanel;
    /**
     * Corner radius given to each new scrap sticker; setScrapStickerRound overwrites it with the
     * value worked out for the last scrap it processes.
     */
    private float radius;
    private Paint paint;
    private boolean addBorder = true;
    /**
     * Integer part of the last corner value passed to setScrapStickerRound, so the caller can
     * restore its control.
     */
    private int progress;
    private ScrapListener listener;
    /**
     * Vertical centre line used by setDefaultLocationToSmall to work out how far to shift the
     * stickers.
     */
    private float defaultY;
    /**
     * Set by onStickerSelect and cleared by onEditEnd and onEditStart; every editing method below
     * reads it.
     */
    private StickerItem currentSticker;
    /**
     * Last tapped sticker of each kind; onStickerAdded compares against these to choose between
     * the "same" and "chosen" callbacks.
     */
    private MaskedImageView scrapSticker;
    private TextBitmapSticker textSticker;
    private FlipBitmap imageSticker;
    /**
     * True only when the last tap in onStickerAdded hit a scrap sticker.
     */
    private boolean scrapSelected = false;

    public ScrapView(Context context) {
        this(context, null);
    }

    public ScrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns the turn that snapAngle pairs with the current degree, using the negated angle.
     * Worked cases: 30 becomes -30, which falls in (-90, 0), so -90 - (-30) gives -60; -30 becomes
     * 30, in (0, 90), giving -30; 120 becomes -120, in (-180, -90), giving -180 + 120 = -60; -120
     * becomes 120, in (90, 180), giving -30; 0 falls through every range and returns 0. Fractions
     * are truncated toward zero by the int casts.
     */
    private int snapAngle(float angle) {
        angle = -angle;
        if (angle < -90 && angle > -180) {
            angle = (int) (-180 - angle);
        } else if (angle < -90 && angle > -180) {
            angle = (int) (-90 - angle);
        } else if (angle < 0 && angle > -90) {
            angle = (int) (-90 - angle);
        } else if (angle < 0 && angle > -1.1190927E09F) {
            angle = (int) (0 - angle);
        } else if (angle < 90 && angle > 0) {
            angle = (int) (0 - angle);
        } else if (angle < 90 && angle > 0) {
            angle = (int) (90 - angle);
        } else if (angle < 180 && angle > 90) {
            angle = (int) (90 - angle);
        } else if (!(angle >= 180) && !(angle <= 90)) {
            angle = (int) (180 - angle);
        } else {
            angle = 0;
        }
        return (int) angle;
    }

    /**
     * Inflates the layout into this frame, finds the background image and the sticker canvas, and
     * prepares the canvas with this view as its callback, so it must finish before any sticker is
     * added.
     */
    private void initView() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_scrap, this, true);
        bgImageView = (IgnoreRecycleImageView) findViewById(R.id.bg_scrap);
        stickerView = (MyStickerCanvasView) findViewById(R.id.sticker_view);
        stickerView.invalidate();
        stickerView.initCanvas();
        stickerView.setStickerCallBack(this);
        stickerView.setUse(false);
        stickerView.setVisibility(View.VISIBLE);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    private void initMatrices() {
        rotateMatrix = new Matrix();
        translateMatrix = new Matrix();
        scaleMatrix = new Matrix();
    }

    /**
     * Takes the canvas's transform panel and hides it; it is called on each scrap add.
     */
    private void initTransformPanel() {
        transformPanel = stickerView.getImageTransformPanel();
        transformPanel.visible = false;
    }

    /**
     * Treats number as parts per thousand of scale; for example scaleOf(500, 1080) gives 0.5 ×
     * 1080 = 540.
     */
    public float scaleOf(float number, float scale) {
        return (scale / 1000f) * number;
    }

    /**
     * Flattens the background and all stickers into a new bitmap, lowering quality when memory
     * runs out. Tries full size ARGB_8888, then half size ARGB_4444, then a quarter, then a fixed
     * 50×50; for 1000×800 the tries are 1000×800, 500×400, 250×200 and 50×50. Returns null when
     * every try fails.
     */
    public Bitmap createSafeBitmap(int width, int height) {
        Bitmap returnBitmap = null;
        try {
            returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            try {
                width /= 2;
                height /= 2;
                returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError ex2) {
                ex2.printStackTrace();
                try {
                    width /= 2;
                    height /= 2;
                    returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError ex3) {
                    ex3.printStackTrace();
                    try {
                        width =50;
                        height = 50;
                        returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    }catch(OutOfMemoryError ex4){
                        ex4.printStackTrace();
                    }
                }
            }
        }
        // width and height now hold the size that was actually allocated, and the sticker layer is
        // stretched into exactly that size below.
        if ((returnBitmap != null) && (!returnBitmap.isRecycled())) {
            Canvas canvas = new Canvas(returnBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(Color.TRANSPARENT);
            // draw the background
            Bitmap bg = ((BitmapDrawable) bgImageView.getDrawable()).getBitmap();
            canvas.drawBitmap(bg, bgImageView.getImageMatrix(), null);
            // The sticker layer is only rendered when at least one sticker exists; otherwise the
            // result holds just the background.
            if (getStickerCount() != 0) {
                final Bitmap resultBitmap = stickerView.getResultBitmap();
                canvas.drawBitmap(resultBitmap, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()),
                        new Rect(0, 0, width, height), null);
                // The rendered sticker layer is recycled on a later message, after it has been
                // drawn into the result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!resultBitmap.isRecycled())
                            resultBitmap.recycle();
                    }
                });
            }
            return returnBitmap;
        } else {
            return null;
        }
    }

    /**
     * Keeps one reference per sticker kind and tells the listener whether the tap hit the same
     * sticker as before (onSameStickerTapped) or a different one (onStickerChosen). The null check

     * on all three references makes the very first selection count as "same". The reference is
     * updated only after the listener is called, so the comparison uses the previous selection.
     */
    @Override
    public void onStickerAdded(BaseImageItem sticker) {
        if (sticker instanceof MaskedImageView) {
            // Read back through isScrapSelected; the image and text branches set it to false.
            scrapSelected = true;
            if(scrapSticker==null&&imageSticker==null&&textSticker==null){
                scrapSticker = (MaskedImageView) sticker;
            }
            if (listener != null && scrapSticker == sticker) {
                listener.onSameStickerTapped();
            } else if (listener != null) {
                listener.onStickerChosen(sticker);
            }
            scrapSticker = (MaskedImageView) sticker;
        } else if (sticker instanceof FlipBitmap) {
            scrapSelected = false;
            if(scrapSticker==null&&imageSticker==null&&textSticker==null){
                imageSticker = (FlipBitmap) sticker;
            }
            if (listener != null && imageSticker == sticker) {
                listener.onSameStickerTapped();
            } else if (listener != null) {
                listener.onStickerChosen(sticker);
            }
            imageSticker = (FlipBitmap) sticker;
        }
        // A separate if rather than an else-if, so this check runs after either branch above.
        if (sticker instanceof TextBitmapSticker) {
            scrapSelected = false;
            if(scrapSticker==null&&imageSticker==null&&textSticker==null){
                textSticker = (TextBitmapSticker) sticker;
            }
            if (listener != null && textSticker == sticker) {
                listener.onSameStickerTapped();
            } else if (listener != null) {
                listener.onStickerChosen(sticker);
            }
            textSticker = (TextBitmapSticker) sticker;
        }

    }

    /**
     * A deletion is reported through onStickerChosen with the removed item, so the listener learns
     * of it the same way it learns of a new choice.
     */
    @Override
    public void onStickerDeleted(BaseImageItem sticker) {
        if (listener != null) {
            listener.onStickerChosen(sticker);
        }
    }

    /**
     * The selected StickerItem becomes the target of every later edit; the listener receives its
     * owner item, not the StickerItem itself.
     */
    @Override
    public void onStickerSelect(StickerItem sticker) {
        this.currentSticker = sticker;
        if (listener != null) {
            listener.onStickerChosen(sticker.getOwner());
        }
    }

    @Override
    public void onEditDone() {

    }

    /**
     * Only acts while the sticker panel is visible. Clears the scrap and image references, resets
     * the selection flags on every remaining sticker, and releases the removed text sticker plus
     * any older text sticker still held that is no longer on the canvas. Touch handling is turned
     * off on a later message, after the removal has been processed.
     */
    @Override
    public void onEditStart() {
        if (stickerView.getPanelVisible()) {
            BaseImageItem sticker = stickerView.getCurRemoveSticker();
            // When a scrap or image sticker was removed, the canvas's current selection and
            // currentSticker are dropped so no later edit acts on the removed item.
            if (sticker instanceof MaskedImageView) {
                scrapSticker = (MaskedImageView) sticker;
                stickerView.clearCurrent();
                currentSticker = null;
            }
            if (sticker instanceof FlipBitmap) {
                imageSticker = (FlipBitmap) sticker;
                stickerView.clearCurrent();
                currentSticker = null;
            }

            // Both references are cleared whichever kind was removed, so the next tap on a scrap
            // or image reports onStickerChosen, or counts as the first selection when no text
            // reference is held either.
            imageSticker = null;
            scrapSticker = null;
            for (StickerItem stickerItem : stickerView.getStickers()) {
                BaseImageItem item = stickerItem.getOwner();
                if (item instanceof MaskedImageView) {
                    MaskedImageView mis = (MaskedImageView) item;
                    mis.setSelected(false);
                }
            }
            for (StickerItem stickerItem : stickerView.getStickers()) {
                BaseImageItem item = stickerItem.getOwner();
                if (item instanceof FlipBitmap) {
                    FlipBitmap fb = (FlipBitmap) item;
                    fb.setSelected(false);
                }
            }

            if (sticker instanceof TextBitmapSticker) {
                if (sticker != null)
                    ((TextBitmapSticker) sticker).release();
                // Records whether the held text sticker is still the owner of some item on the
                // canvas; the held sticker is only released when it is not.
                boolean shown = false;
                for (StickerItem stickerItem : stickerView.getStickers()) {
                    shown |= stickerItem.getOwner() == textSticker;
                }
                if (textSticker != null && textSticker != sticker && !shown)
                    textSticker.release();
                textSticker = null;
                stickerView.clearCurrent();
            }
            // Turning touch handling off is deferred to a later message, so the canvas finishes
            // processing the current removal first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.setTouchResult(false);
                    invalidate();
                }
            });
            if (listener != null) {
                listener.onTouchReleased();
            }
        }
    }

    /**
     * Adds a plain bitmap sticker at (x, y), or at the view centre when both are 0. The sticker
     * owns an ARGB_8888 copy of the bitmap. Before layout, when the height is 0, the size falls
     * back to the screen size minus 42 dp on small screens or 50 dp otherwise. Any exception is
     * printed and the sticker is not added.
     */
    public void addBitmapSticker(Bitmap bitmap, float x, float y) {
        final int w = DensityUtils.getScreenWidth(getContext());
        int h = isSmallScreen() ? DensityUtils.getScreenHeight(getContext()) - DensityUtils.dpToPx(getContext(), 42) : DensityUtils.getScreenHeight(getContext()) - DensityUtils.dpToPx(getContext(), 50);
        FlipBitmap stickerLayout = null;
        int width = w;
        int height = h;
        if (getHeight() > 0) {
            width = getWidth();
            height = getHeight();
        }
        try{
             stickerLayout = new FlipBitmap(width);
            float scaleF;
            stickerLayout.setSelected(false);
            Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            if (bitmap != null && bitmap.isRecycled())
                bitmap.recycle();
            stickerLayout.setBitmap(mBitmap);
            // The sticker's height is scaled to a fraction of the area's height: for a height of
            // 1200 and a 400 px sticker, 1200 / 6 = 200 and 200 / 400 gives 0.5; small screens use
            // 3.5 instead, giving a larger sticker.
            if (isSmallScreen()) {
                scaleF = (height / 3.5f) / stickerLayout.getHeight();
            } else {
                scaleF = (height / 6.0f) / stickerLayout.getHeight();
            }

            Matrix unityMatrix = new Matrix();
            Matrix transformationMatrix = new Matrix();
            Matrix stickerScaleMatrix = new Matrix();
            stickerScaleMatrix.postScale(scaleF, scaleF);
            if (x == 0 && y == 0) {
                x = getWidth() / 2;
                y = getHeight() / 2;
            }
            // The offset uses half the unscaled bitmap size, so the point is the bitmap's centre
            // before the scale matrix is applied.
            transformationMatrix.postTranslate(x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2);
            stickerView.addSticker(stickerLayout, unityMatrix, transformationMatrix, stickerScaleMatrix);
            if (stickerView.getVisibility() != VISIBLE) {
                stickerView.setVisibility(VISIBLE);
            }
            stickerView.applyChanges();
            // Panel visibility follows the new sticker's selected flag, which was set to false
            // above.
            setPanelVisible(stickerLayout.isSelected());
            // Focus, selection and touch handling are switched on after the canvas has taken in
            // the new sticker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.invalidate();
                    stickerView.findFocus();
                    stickerView.setSelected(true);
                    stickerView.setTouchResult(true);
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }


    }

    /**
     * Adds a masked scrap sticker built from an ARGB_8888 copy of bm; bm itself is recycled, so
     * the caller must not use it afterwards. The longer side is scaled to the view height divided
     * by maxWidthRatio: a height of 1000, ratio 2 and an 800×400 sticker give 500 / 800 = 0.625.
     * Padding is 1% of the longer bitmap side, for example 8 px for 800. A null or recycled bm
     * returns at once.
     */
    public void addScrapSticker(Bitmap bm, float x, float y, int rotate, float maxWidthRatio, int detectedFaceCount,
                                Path customPath, boolean scaleToFit, Uri uri) {
        if (bm == null || bm.isRecycled()) {
            return;
        }
        // Fresh paint and matrices are created on every call, and the transform panel is hidden
        // again before the new sticker is added.
        initPaint();
        initMatrices();
        initTransformPanel();
        // the longer side of the sticker becomes the view height divided by this ratio
        if (maxWidthRatio == 0) {
            maxWidthRatio = 2f;
        }
        final MaskedImageView stickerLayout = new MaskedImageView(getContext(), getWidth());
        stickerLayout.redraw = true;
        if (customPath != null) {
            stickerLayout.setCustomPath(customPath);
            stickerLayout.setScaleToFit(scaleToFit);
        }
        stickerLayout.setSelected(false);
        stickerLayout.setCornerRadius(radius);
        if (bm.getHeight() > bm.getWidth()) {
            stickerLayout.setPadding(bm.getHeight() / 100f);
        } else {
            stickerLayout.setPadding(bm.getWidth() / 100f);
        }
        stickerLayout.setShadowOffset(DensityUtils.dpToPx(getContext(), 4));
        stickerLayout.setOverlayEnabled(addBorder);
        if(addBorder) stickerLayout.setFillColor(borderColor);
        if(uri != null) {
            stickerLayout.setImageUri(uri);
        }
        Bitmap mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bm, 0f, 0f, null);
        if (bm != null && bm.isRecycled() == false)
            bm.recycle();
        if (mBitmap != null && !mBitmap.isRecycled())
            stickerLayout.setBitmap(mBitmap);
        final float scaleF = (getHeight() / maxWidthRatio) /
                (stickerLayout.getHeight() > stickerLayout.getWidth() ? stickerLayout.getHeight() :
                        stickerLayout.getWidth());


        // One detected face places the sticker at the given point, or at the centre when both are
        // 0, and drops any rotation.
        if (detectedFaceCount == 1) {
            if (x == 0 && y == 0) {
                x = getWidth() / 2;
                y = getHeight() / 2;
                rotate = 0;
            } else {
                rotate = 0;
            }
        } else if (detectedFaceCount == 0) {
            x = scaleOf(x, DensityUtils.getScreenWidth(getContext()));
            if (DensityUtils.getScreenHeightDp(getContext()) > 550) {
                y = scaleOf(y, DensityUtils.getScreenHeight(getContext()) - DensityUtils.dpToPx(getContext(), 90));
            } else {
                y = scaleOf(y, DensityUtils.getScreenHeight(getContext()) - DensityUtils.dpToPx(getContext(), 50));
            }
        } else {
            // More than one face, or a negative count, places the sticker's centre at the origin
            // with no rotation.
            rotate = 0;
            y = 0;
            x = 0;
        }
        scaleMatrix.postScale(scaleF, scaleF);
        // The translation subtracts half the sticker size so that (x, y) becomes the sticker's
        // centre.
        translateMatrix.postTranslate(x - stickerLayout.getWidth() / 2,
                y - stickerLayout.getHeight() / 2);
        rotateMatrix.postRotate(rotate);
        stickerView.getStickersRenderer().setFirstDraw(true);
        stickerView.addSticker(stickerLayout, rotateMatrix, translateMatrix, scaleMatrix);
        // Links the new owner to the StickerItem that addSticker created for it, so the sticker
        // can read its own transform.
        Iterator<StickerItem> iterator = stickerView.getStickers().iterator();
        while (iterator.hasNext()) {
            StickerItem sticker = iterator.next();
            if (sticker.getOwner() == stickerLayout) {
                stickerLayout.setTransformSource(sticker);
            }
        }
        // apply the shadow setting of the existing scrap stickers
        stickerLayout.setShadowVisible(getScrapStickerShadow());
        setPanelVisible(stickerLayout.isSelected());
        stickerView.applyChanges();
        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerView.invalidate();
                stickerView.findFocus();
                stickerView.setSelected(true);
                setScrapTouchResult(true);
                stickerView.invalidate();
            }
        });
    }

    /**
     * Rebuilds a scrap sticker so it takes the place of an earlier one: the scale comes from
     * sourceScaleMatrix, the position from where zoomPanMatrix maps the origin, and the rotation
     * from originalMatrix. As in addScrapSticker, bm is copied and then recycled, and a null or
     * recycled bm returns at once.
     */
    public void addScrapStickerWithMatrices(Bitmap bm,
                                            Matrix originalMatrix,
                                            Matrix dragMatrix,
                                            Matrix sourceScaleMatrix,
                                            Matrix zoomPanMatrix,
                                            Path customPath,
                                            int origWidth,
                                            int origHeight,
                                            boolean scaleToFit, Uri imageUri) {
        if (bm == null || bm.isRecycled()) {
            return;
        }
        initPaint();
        initMatrices();
        initTransformPanel();
        final MaskedImageView stickerLayout = new MaskedImageView(getContext(), getWidth());
        stickerLayout.redraw = true;
        if (customPath != null) {
            stickerLayout.setCustomPath(customPath);
            stickerLayout.setScaleToFit(scaleToFit);
        }
        stickerLayout.setSelected(false);
        stickerLayout.setCornerRadius(radius);

        if (bm.getHeight() > bm.getWidth()) {
            stickerLayout.setPadding(bm.getHeight() / 100f);
        } else {
            stickerLayout.setPadding(bm.getWidth() / 100f);
        }

        stickerLayout.setShadowOffset(DensityUtils.dpToPx(getContext(), 4));
        stickerLayout.setOverlayEnabled(addBorder);
        if(addBorder) stickerLayout.setFillColor(borderColor);
        if(imageUri != null) {
            stickerLayout.setImageUri(imageUri);
        }

        Bitmap mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bm, 0f, 0f, null);
        if (bm != null && bm.isRecycled() == false)
            bm.recycle();
        if (mBitmap != null && !mBitmap.isRecycled())
            stickerLayout.setBitmap(mBitmap);

        float mScaleY = 1;
        float[] osMatrix = new float[9];
        sourceScaleMatrix.getValues(osMatrix);
        // Index 0 is the x scale of sourceScaleMatrix and serves as the starting scale for both
        // axes.
        float mScaleX = osMatrix[0];
        //correct scale values
        if (stickerLayout.getHeight() > stickerLayout.getWidth()) {
            mScaleY = mScaleX * origHeight / stickerLayout.getHeight();
            mScaleX = mScaleY;
        } else {
            mScaleX = mScaleX * origWidth / stickerLayout.getWidth();
            mScaleY = mScaleX;
        }

        scaleMatrix.setScale(mScaleX, mScaleY);
        float dx = stickerLayout.getWidth() / 2.0f;
        float dy = stickerLayout.getHeight() / 2.0f;
        // Shifts the scaled sticker so it grows around its centre: a width of 400 gives dx = 200,
        // and a scale of 1.5 moves it by 200 × 1.5 − 200 = 100.
        scaleMatrix.postTranslate(dx * mScaleX - dx, dy * mScaleY - dy);
        float[] mTransform = new float[2];
        float[] mRotationDegree = new float[9];
        mTransform[0] = 0;
        mTransform[1] = 0;
        // Mapping (0, 0) through the matrix gives the point where it places the origin, which
        // becomes the new sticker's translation.
        zoomPanMatrix.mapPoints(mTransform); // getting the displacement
        translateMatrix.setTranslate(mTransform[0], mTransform[1]);


        originalMatrix.getValues(mRotationDegree);
        // The skew-y and scale-x entries are used as sine and cosine; for a pure rotation matrix
        // they are exactly sin θ and cos θ.
        rotateMatrix.setSinCos(mRotationDegree[Matrix.MSKEW_Y], mRotationDegree[Matrix.MSCALE_X], 0, 0);
        stickerView.getStickersRenderer().setFirstDraw(true);
        stickerView.addSticker(stickerLayout, rotateMatrix, translateMatrix, scaleMatrix);
        Iterator<StickerItem> iterator = stickerView.getStickers().iterator();
        while (iterator.hasNext()) {
            StickerItem sticker = iterator.next();
            if (sticker.getOwner() == stickerLayout) {
                stickerLayout.setTransformSource(sticker);
            }
        }
        // apply the shadow setting of the existing scrap stickers
        stickerLayout.setShadowVisible(getScrapStickerShadow());
        setPanelVisible(stickerLayout.isSelected());
        stickerView.applyChanges();
        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerView.invalidate();
                stickerView.findFocus();
                stickerView.setSelected(true);
                setScrapTouchResult(true);
                stickerView.invalidate();
            }
        });
    }

    /**
     * Swaps the picture of the selected sticker for a new one while keeping its place. The old
     * matrices and owner size are read before removeSticker runs. The arguments are passed in
     * order, so the skew supplies the rotation, the origin matrix supplies the base scale, and the
     * composed matrix supplies the position. Nothing happens when no sticker is selected.
     */
    public void replaceCurrentSticker(Bitmap bitmap, Path customPath, boolean scaleToFit, Uri imageUri) {
        if (currentSticker != null) {
            Matrix originalMatrix = currentSticker.getSkew();
            Matrix zoomPanMatrix = currentSticker.getPostMatrix();
            Matrix dragMatrix = currentSticker.getOrigin();
            int origWidth= currentSticker.getOwner().getWidth();
            int origHeight= currentSticker.getOwner().getHeight();

            stickerView.removeSticker(currentSticker);
            // Composes the old placement around the sticker's centre: move the centre to the
            // origin, apply origin and scale, move back, then apply the post and translate
            // matrices; mapping (0, 0) through the result gives the old top-left on the canvas.
            Matrix originalDragMatrix = new Matrix();
            originalDragMatrix.setTranslate(currentSticker.width / 2f, currentSticker.height / 2f);
            originalDragMatrix.preConcat(currentSticker.getOrigin());
            originalDragMatrix.preConcat(currentSticker.getScale());
            originalDragMatrix.preTranslate(-currentSticker.width / 2f, -currentSticker.height / 2f);
            originalDragMatrix.postConcat(currentSticker.getPostMatrix());
            originalDragMatrix.postConcat(currentSticker.getTranslate());

            addScrapStickerWithMatrices(bitmap, originalMatrix, zoomPanMatrix, dragMatrix, originalDragMatrix, customPath, origWidth, origHeight,
                    scaleToFit, imageUri);
        }
    }

    /**
     * Only scrap stickers take the setting; their redraw flag and the renderer's first-draw flag
     * make them render again with or without the shadow.
     */
    public void setScrapStickerShadow(boolean visible) {
        stickerView.getStickersRenderer().setFirstDraw(true);
        for (StickerItem si : stickerView.getStickers()) {
            if (si.getOwner() instanceof MaskedImageView) {
                MaskedImageView mis = (MaskedImageView) si.getOwner();
                mis.redraw = true;
                mis.setShadowVisible(visible);
            }
        }
        stickerView.invalidate();
    }

    /**
     * A change is forwarded as a double click only while a text sticker is selected; every other
     * kind is ignored here.
     */
    @Override
    public void onStickerChanged() {
        if (currentSticker != null && currentSticker.getOwner() instanceof TextBitmapSticker) {
            if (listener != null) {
                listener.onStickerDoubleClicked();
            }
        }
    }

    @Override
    public void onClear() {

    }

    /**
     * Renders the last tapped text sticker again and passes its new size to the canvas; any
     * exception is printed and ignored.
     */
    public void refreshTextSticker() {
        try {
            if (textSticker != null) {
                textSticker.renderBitmap();
                stickerView.updateTextSize(textSticker.getWidth(), textSticker.getHeight());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the selected sticker one step down: an index of 3 is removed and inserted again at 2.
     * Index 0 is already the bottom, so nothing changes.
     */
    public void sendBackward() {
        if (currentSticker != null) {
            int index = stickerView.indexOfSticker(currentSticker);
            if (index != 0) {
                stickerView.removeSticker(currentSticker);
                stickerView.setStickerIndex(currentSticker, index - 1);
                stickerView.invalidate();
            }
        }
    }

    /**
     * Overrides View.bringToFront without calling it, so it moves the selected sticker one step up
     * the canvas order rather than moving this view within its parent; the last index is already
     * the top.
     */
    @Override
    public void bringToFront() {
        if (currentSticker != null) {
            int index = stickerView.indexOfSticker(currentSticker);
            if (index != stickerView.getStickersCount() - 1) {
                stickerView.removeSticker(currentSticker);
                stickerView.setStickerIndex(currentSticker, index + 1);
                stickerView.invalidate();
            }
        }
    }

    /**
     * @return the image uri of the selected scrap sticker, or null if none is selected
     */
    public Uri getCurrentStickerUri() {
        return currentSticker != null && currentSticker.getOwner() instanceof MaskedImageView
                ? ((MaskedImageView) currentSticker.getOwner()).getImageUri() : null;
    }

    /**
     * Stores half the sticker view's height as the default centre line.
     */
    public void updateDefaultY() {
        defaultY = stickerView.getHeight() / 2f;
        Log.d("tag", "default");
    }

    public boolean getPanelVisible() {
        return stickerView.getPanelVisible();
    }

    public int getProgress() {
        return progress;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Reports the shadow flag of the first scrap sticker found, and true when there are none, so
     * new scraps start with a shadow.
     */
    public boolean getScrapStickerShadow() {
        List<StickerItem> stickerItems = stickerView.getStickers();
        boolean isShadow = true;
        if (stickerItems != null) {
            for (StickerItem stickerItem : stickerItems) {
                if (stickerItem.getOwner() instanceof MaskedImageView) {
                    MaskedImageView mis = (MaskedImageView) stickerItem.getOwner();
                    isShadow = mis.isShadowVisible();
                    break;
                }
            }
        }
        return isShadow;
    }

    /**
     * Returns 0 while the sticker canvas has not been set up.
     */
    public int getStickerCount() {
        return stickerView != null ? stickerView.getStickersCount() : 0;
    }

    public float getStickerDegree() {
        float degree = 0f;
        // Only a scrap sticker has a degree of its own; any other sticker counts as 0.
        if (currentSticker != null && currentSticker.getOwner() instanceof MaskedImageView) {
            MaskedImageView mis = ((MaskedImageView) currentSticker.getOwner());
            degree = mis.getRotation();
        }
        return degree;
    }

    public StickerCanvasView getSurfaceView() {
        return stickerView;
    }

    /**
     * Reads the selected sticker rather than the textSticker field; the local variable hides that
     * field, and null is returned unless a text sticker is selected.
     */
    public TextBitmapSticker getTextSticker() {
        TextBitmapSticker textSticker = null;
        if (currentSticker != null) {
            BaseImageItem baseItem = currentSticker.getOwner();
            if (baseItem instanceof TextBitmapSticker) {
                textSticker = (TextBitmapSticker) currentSticker.getOwner();
            }
        }
        return textSticker;
    }

    /**
     * Turns the selected sticker by the angle from snapAngle and then a quarter turn; for a degree
     * of 30 the skew matrix gets −60 and then 90.
     */
    public void rotateSticker(){
        if (currentSticker != null) {
            float degree = getStickerDegree();
            if( degree != 0 || degree != 90 || degree != 180 || degree != -90 || degree != -180 || degree != 0) {
                int diffAngle = snapAngle(degree);
                currentSticker.getSkew().postRotate(diffAngle);
            }
            currentSticker.getSkew().postRotate(90);
        }
        stickerView.invalidate();
    }

    /**
     * Calls the item's flipVertical; flipVertical below calls flipHorizontal. Text stickers are
     * not flipped.
     */
    public void flipHorizontal() {
        if (currentSticker != null) {
            BaseImageItem item = currentSticker.getOwner();
            if (item instanceof MaskedImageView) {
                MaskedImageView mis = (MaskedImageView) item;
                mis.flipVertical();
            } else if (item instanceof FlipBitmap) {
                FlipBitmap fb = (FlipBitmap) item;
                fb.flipVertical();
            }
        }
        stickerView.invalidate();
    }

    public void flipVertical() {
        if (currentSticker != null) {
            BaseImageItem item = currentSticker.getOwner();
            if (item instanceof MaskedImageView) {
                MaskedImageView mis = (MaskedImageView) item;
                mis.flipHorizontal();
            } else if (item instanceof FlipBitmap) {
                FlipBitmap fb = (FlipBitmap) item;
                fb.flipHorizontal();
            }
        }
        stickerView.invalidate();
    }

    /**
     * Clears the per-kind references, so the next tap counts as a first selection. currentSticker
     * is kept, so edits still reach the sticker that was last selected.
     */
    public void deselectAll() {
        for (StickerItem si : stickerView.getStickers()) {
            if (si.getOwner() instanceof MaskedImageView) {
                MaskedImageView mis = (MaskedImageView) si.getOwner();
                mis.setSelected(false);
                scrapSticker = null;
            }
            if (si.getOwner() instanceof FlipBitmap) {
                FlipBitmap fb = (FlipBitmap) si.getOwner();
                fb.setSelected(false);
                imageSticker = null;
            }

            if (si.getOwner() instanceof TextBitmapSticker) {
                si.getOwner().setEditable(false);
                textSticker = null;
            }
        }
        stickerView.invalidate();
    }

    public boolean isScrapSelected(){
        return scrapSelected;
    }

    /**
     * The check uses raw pixel width, not dp: 480 px or less counts as small.
     */
    public boolean isSmallScreen() {
        return DensityUtils.getScreenWidth(getContext()) <= 480;
    }

    /**
     * currentSticker is cleared first, so any edit call made by the listener or later does nothing
     * until a new selection. Touch handling is switched off 200 ms afterwards.
     */
    @Override
    public void onEditEnd() {
        currentSticker = null;
        if (listener != null) {
            listener.onTouchReleased();
        }
        for (StickerItem si : stickerView.getStickers()) {
            BaseImageItem item = si.getOwner();
            if (item instanceof MaskedImageView) {
                MaskedImageView mis = (MaskedImageView) item;
                mis.setSelected(false);
            }
        }
        for (StickerItem si : stickerView.getStickers()) {
            BaseImageItem item = si.getOwner();
            if (item instanceof FlipBitmap) {
                FlipBitmap fb = (FlipBitmap) item;
                fb.setSelected(false);
            }
        }

        for (StickerItem si : stickerView.getStickers()) {
            BaseImageItem item = si.getOwner();
            if (item instanceof TextBitmapSticker) {
                TextBitmapSticker tbs = (TextBitmapSticker) item;
                tbs.setEditable(false);
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerView.setTouchResult(false);
            }
        }, 200);
    }

    /**
     * The flag also decides whether scraps added later get an overlay and fill color; existing
     * scraps are redrawn.
     */
    public void setAddBorder(boolean addBorder) {
        this.addBorder = addBorder;
        stickerView.getStickersRenderer().setFirstDraw(true);
        for (StickerItem si : stickerView.getStickers()) {
            if (si.getOwner() instanceof MaskedImageView) {
                si.getOwner().redraw = true;
                ((MaskedImageView) si.getOwner()).setOverlayEnabled(addBorder);
            }
        }
        stickerView.invalidate();
    }

    public void setBgBitmap(Bitmap bitmap) {
        bgImageView.setImageBitmap(bitmap);
    }

    /**
     * The bounds-only flag is cleared again before decoding, so a full decode with sample size 3
     * runs and returns a smaller bitmap.
     */
    public void setBgResource(int resId) {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();

        mOptions.inJustDecodeBounds = true;
        mOptions.inSampleSize = 3;
        mOptions.inJustDecodeBounds = false;
        setBgBitmap(BitmapFactory.decodeResource(getResources(), resId, mOptions));
    }

    /**
     * Choosing a color also switches the border on for all existing and future scraps.
     */
    public void setBorderColor(int color) {
        this.addBorder = true;
        this.borderColor = color;
        stickerView.getStickersRenderer().setFirstDraw(true);
        for (StickerItem si : stickerView.getStickers()) {
            if (si.getOwner() instanceof MaskedImageView) {
                si.getOwner().redraw = true;
                ((MaskedImageView) si.getOwner()).setOverlayEnabled(true);
                ((MaskedImageView) si.getOwner()).setFillColor(color);
            }
        }
        stickerView.invalidate();
    }

    /**
     * Moves every sticker by the change in centre line, then pushes it back inside
     * 0..originalHeight using its unscaled owner height. Example: an old centre of 600 and a
     * height of 800 give a new centre of 400 and a shift of −200. A top at 100 moves to −100 and
     * is pushed down to 0; a top at 900 moves to 700, and with a 200 px owner, 800 − 700 = 100 <
     * 200, so it moves up to 600.
     */
    public void setDefaultLocationToSmall(int originalHeight) {
        float oldY = defaultY;
        defaultY = originalHeight / 2f;
        Log.d("tag", "toSmall:" + defaultY);
        for (StickerItem item : stickerView.getStickers()) {
            float[] mapPoint = {0, 0};
            item.getPostMatrix().postTranslate(0, defaultY - oldY);
            item.getPostMatrix().mapPoints(mapPoint);
            if (mapPoint[1] < 0) {
                item.getPostMatrix().postTranslate(0, Math.abs(mapPoint[1]));
            } else if (defaultY * 2 - mapPoint[1] < item.getOwner().getHeight()) {
                item.getPostMatrix().postTranslate(0, -
                        (item.getOwner().getHeight() - (defaultY * 2 - mapPoint[1])));
            }
        }
    }

    public void setScrapListener(ScrapListener l) {
        listener = l;
    }

    /**
     * Ignored while the sticker canvas has not been set up.
     */
    public void setPanelVisible(boolean visible) {
        if (stickerView != null) {
            stickerView.setPanelVisible(visible);
            stickerView.invalidate();
        }
    }

    /**
     * Sets each scrap's corner radius to its shorter side × round / 200, so 100 gives half the
     * shorter side and a 400×300 scrap at 50 gets 300 × 50 / 200 = 75.
     */
    public void setScrapStickerRound(float round) {
        progress = (int) round;
        stickerView.getStickersRenderer().setFirstDraw(true);
        for (StickerItem si : stickerView.getStickers()) {
            if (si != null && si.getOwner() instanceof MaskedImageView) {
                MaskedImageView mis = (MaskedImageView) si.getOwner();
                mis.redraw = true;
                int width = 0;
                if(mis.getWidth() < mis.getHeight()){
                    width = mis.getWidth();
                }else{
                    width = mis.getHeight();
                }
                radius = width * round/200f;
                mis.setCornerRadius(radius);
            }
        }
        stickerView.invalidate();
    }

    /**
     * Ignored while the sticker canvas has not been set up; otherwise the canvas is redrawn.
     */
    public void setScrapTouchResult(boolean touchResult) {
        if (stickerView != null) {
            stickerView.setTouchResult(touchResult);
            stickerView.invalidate();
        }
    }

    /**
     * onStickerChosen is called for a tap on a different sticker, a selection and a deletion;
     * onTouchReleased at edit start and end; onSameStickerTapped for a repeat tap;
     * onStickerDoubleClicked when a selected text sticker changes.
     */
    public interface ScrapListener{
        void onStickerChosen(BaseImageItem sticker);

        void onTouchReleased();

        void onSameStickerTapped();

        void onStickerDoubleClicked();
    }
}
