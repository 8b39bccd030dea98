package click.collagephotomaker.collage.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import unnamed.BaseImageItem;
import unnamed.CanvasBackground;
import unnamed.CollageCanvas;
import unnamed.CollageListener;
import unnamed.ImageTransformPanel;
import unnamed.StickerItem;

/**
 * The sticker surface of the editors: a transparent view that keeps its stickers in a CollageCanvas,
 * draws them with the transform panel of the selected one and turns touches into their moves. A
 * touch that starts on no sticker and no handle is left to the views below, unless the touch result
 * flag is set.
 */
public class StickerCanvasView extends View {
    private CollageCanvas renderer;
    private ImageTransformPanel panel;
    private boolean touchResult;

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Public factory, so another panel can be supplied.
     */
    public ImageTransformPanel createImageTransformPanel() {
        return new ImageTransformPanel(getContext());
    }

    /**
     * Every method that uses renderer or panel, onSizeChanged included, needs this to have run
     * first.
     */
    public void initCanvas() {
        renderer = new CollageCanvas();
        renderer.setCanvasBackground(new CanvasBackground(null));
        panel = createImageTransformPanel();
        renderer.setSelectionHandler(panel);
        // May be 0 x 0 before layout; onSizeChanged sets the real size later.
        renderer.setCanvasSize(getWidth(), getHeight());
        renderer.enableDrawing();
    }

    public void setStickerCallBack(CollageListener listener) {
        renderer.setListener(listener);
        panel.setListener(listener);
    }

    /** Whether a tap brings the sticker to the front. */
    public void setUse(boolean use) {
        // Inverted: use true unlocks taps.
        renderer.setTapLocked(!use);
    }

    public CollageCanvas getStickersRenderer() {
        return renderer;
    }

    /**
     * Adds the item on top, placed by the three matrices, and selects it.
     */
    public void addSticker(BaseImageItem item, Matrix rotate, Matrix translate, Matrix scale) {
        StickerItem sticker = new StickerItem(item);
        sticker.setRotate(rotate);
        sticker.setTranslate(translate);
        sticker.setScale(scale);
        renderer.addItem(sticker);
        panel.setSticker(sticker);
        panel.visible = true;
        invalidate();
    }

    public List<StickerItem> getStickers() {
        return renderer.getItems();
    }

    public int getStickersCount() {
        return renderer.countItems();
    }

    public int indexOfSticker(StickerItem sticker) {
        return renderer.indexOfItem(sticker);
    }

    public void removeSticker(StickerItem sticker) {
        renderer.removeItem(sticker);
    }

    public void setStickerIndex(StickerItem sticker, int index) {
        renderer.addItemAt(sticker, index);
    }

    /** The selected sticker's picture, or null. */
    public BaseImageItem getCurRemoveSticker() {
        return panel.getSticker() != null ? panel.getSticker().getOwner() : null;
    }

    /** Removes the selected sticker. */
    public void clearCurrent() {
        renderer.deleteSelected();
        invalidate();
    }

    public void clearSelection() {
        renderer.deselect();
        invalidate();
    }

    /** After the selected sticker's picture changed size. */
    public void updateTextSize(int width, int height) {
        StickerItem sticker = panel.getSticker();
        if (sticker != null) {
            // Only the size changes; the sticker's matrices are kept.
            sticker.width = width;
            sticker.height = height;
        }
        invalidate();
    }

    public boolean getPanelVisible() {
        return panel.visible;
    }

    public void setPanelVisible(boolean visible) {
        panel.visible = visible;
        invalidate();
    }

    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    public void applyChanges() {
        invalidate();
    }

    /** The stickers alone on a transparent bitmap, without the selection frame. */
    public Bitmap getResultBitmap() {
        return renderer.exportBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.setCanvasSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a down that hits neither a sticker nor a visible handle, the renderer still sees the
        // event, but false is returned. The view then gets no more events of that gesture, and
        // they go to the views below.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !touchResult) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Handles count only while a sticker is selected and the panel is visible; hit tests
            // use truncated coordinates.
            boolean onHandle = panel.getSticker() != null && panel.visible
                    && (panel.isZoomIconHit(x, y) || panel.isDeleteIconHit(x, y) || panel.isCopyIconHit(x, y));
            if (!onHandle && renderer.findItemAt(x, y) == null) {
                renderer.handleTouch(event);
                invalidate();
                return false;
            }
        }
        // All other events are consumed, including the moves of a gesture that began on a sticker.
        renderer.handleTouch(event);
        invalidate();
        return true;
    }
}
