/*
 * Holds an ordered list of sticker items and draws them as a collage over a canvas background,
 * with a selection panel drawn above them. List order is stacking order: draw paints from first to
 * last, while hit tests search from last to first so the top sticker wins. handleTouch sends each
 * touch to the panel's icons, to selection, to a gesture detector built in setSelectionHandler,
 * and to the listener, which may also implement the extra listener interfaces tested with
 * instanceof. setSelectionHandler must run before handleTouch, deleteSelected or
 * getSelectedItemState, which use the panel without a null check.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

public class CollageCanvas {

    /**
     * Index order is paint order: index 0 sits at the bottom and the last item on top.
     */
    private List<StickerItem> items = new LinkedList<StickerItem>();

    private CanvasBackground canvasBackground;
    private ImageTransformPanel selectionHandler;
    private BitmapDrawable background;
    private GestureDetector gestureDetector;
    private CollageListener listener;
    private boolean drawEnabled;
    /**
     * While true, draw leaves the owners' highlighted flags as they are; the first pass over a
     * non-null list sets it to false.
     */
    private boolean firstDraw = true;
    /**
     * Set by handleTouch on a down event; draw uses it to mark exactly one item's owner as
     * highlighted.
     */
    StickerItem selectedItem;
    /**
     * When true, a single tap no longer moves the tapped item to the top of the stack.
     */
    private boolean tapLocked;

    public int countItems() {
        return items.size();
    }

    public int indexOfItem(StickerItem selected) {
        return items.indexOf(selected);
    }

    /**
     * Renders the whole scene into a new bitmap sized to the background's maximum width and
     * height, or returns null when every allocation attempt fails.
     */
    public Bitmap exportBitmap() {
        // Clears the panel's visible flag before drawing; it is not set back here.
        if (selectionHandler != null && selectionHandler.visible) {
            selectionHandler.visible = false;
        }
        Bitmap result = null;
        int width = canvasBackground.getMaxWidth();
        int height = canvasBackground.getMaxHeight();
        // Ratio of output size to on-screen size, e.g. an on-screen width of 500 and a maximum
        // width of 1000 give scaleX 2.
        float scaleX = (float) width / canvasBackground.getWidth();
        float scaleY = (float) height / canvasBackground.getHeight();
        // Falls back to smaller and lower-quality bitmaps when memory runs out
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            try {
                // The fallbacks try 1/2, then 1/4, then 1/8 of each side, and the last two switch
                // to ARGB_4444.
                result = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ex1) {
                try {
                    result = Bitmap.createBitmap(width / 4, height / 4, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError ex2) {
                    try {
                        result = Bitmap.createBitmap(width / 8, height / 8, Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError ex3) {
                        result = null;
                    }
                }
            }
        }
        Canvas canvas;
        if (result != null) {
            // Continuing the example, a half-size fallback 500 px wide gives a scale of 2 * 500 /
            // 1000 = 1, so the 500 px on-screen scene fills it exactly.
            canvas = new Canvas(result);
            // A reduced bitmap scales the scene down with it, so it still shows all of it.
            canvas.scale(scaleX * result.getWidth() / width, scaleY * result.getHeight() / height);
            // draw still checks drawEnabled, so with drawing disabled the returned bitmap gets
            // nothing painted on it.
            draw(canvas);
        }
        return result;
    }

    public List<StickerItem> getItems() {
        return items;
    }

    /**
     * Reads the selection from the panel rather than from selectedItem and returns that sticker's
     * owner, or null when the panel holds no sticker.
     */
    public BaseImageItem getSelectedItemState() {
        StickerItem selected = selectionHandler.getSticker();
        if (selected != null) {
            return selected.getOwner();
        }
        return null;
    }

    public StickerItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Searches from the last item down so the topmost visible item containing the point is found;
     * returns null when none contains it.
     */
    public StickerItem findItemAt(float x, float y) {
        StickerItem result = null;
        for (int i = countItems() - 1; i >= 0; i--) {
            StickerItem item = items.get(i);
            if (item.visible && item.containsPoint(x, y)) {
                result = item;
                break;
            }
        }
        return result;
    }

    public void enableDrawing() {
        drawEnabled = true;
    }

    /**
     * When enabled, paints in fixed layers: background, items in list order, the selection panel,
     * then the background drawable on top of all of them; when disabled nothing is drawn.
     */
    public void draw(Canvas canvas) {

        if (drawEnabled) {
            if (canvasBackground != null) {
                canvasBackground.draw(canvas);
            }
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    // Only the item equal to selectedItem gets highlighted and every other owner
                    // is reset, so a null selectedItem clears all highlights.
                    if (!firstDraw) {
                        if (items.get(i) == selectedItem) {
                            items.get(i).getOwner().highlighted = true;
                        } else {
                            items.get(i).getOwner().highlighted = false;
                        }
                    }
                    items.get(i).draw(canvas);
                }
                firstDraw = false;
            }
            if (selectionHandler != null) {
                selectionHandler.draw(canvas);
            }
            if (background != null) {
                background.draw(canvas);
            }
        }
    }

    public void addItem(StickerItem item) {
        items.add(item);
    }

    /**
     * LinkedList.add(index, item) accepts indexes 0 through countItems(); any other index throws
     * IndexOutOfBoundsException.
     */
    public void addItemAt(StickerItem item, int index) {
        items.add(index, item);
    }

    public void setCanvasBackground(CanvasBackground value) {
        canvasBackground = value;
    }

    /**
     * Only the first call builds the gesture detector, using that panel's context; later calls
     * swap the panel but keep the same detector.
     */
    public void setSelectionHandler(ImageTransformPanel value) {
        selectionHandler = value;
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(selectionHandler.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    // A double tap on a sticker only tells the listener that a sticker changed; it
                    // always returns false.
                    StickerItem selected = findItemAt(event.getX(), event.getY());
                    if (listener != null) {
                        if (selected != null) {
                            listener.onStickerChanged();
                        }
                    }
                    return false;
                }

                @Override
                public boolean onDown(final MotionEvent event) {
                    // A press on a sticker reports its owner to onStickerDeleted and, for a
                    // DragListener, also calls onStickerSelect and then onEditDone.
                    StickerItem selected = findItemAt(event.getX(), event.getY());
                    if (selected != null) {
                        if (listener != null) {
                            listener.onStickerDeleted(selected.getOwner());
                            if (listener instanceof DragListener) {
                                ((DragListener) listener).onStickerSelect(selected);
                                ((DragListener) listener).onEditDone();
                            }
                        }
                    } else {
                        if (listener != null) {
                        }
                    }

                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    // findTappedItem also reports the hit through onStickerAdded; unless
                    // tapLocked, the item is moved to the end of the list, so it is drawn above
                    // the rest and found first by hit tests.
                    StickerItem selected = findTappedItem(event.getX(), event.getY());
                    if (selected != null) {
                        if (!tapLocked) {
                            removeItem(selected);
                            addItem(selected);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }
    }

    public void setListener(CollageListener listener) {
        this.listener = listener;
    }

    public void setFirstDraw(boolean value) {
        firstDraw = value;
    }

    /**
     * On a down event, icon hits are checked in the order zoom, delete, copy; a hit goes straight
     * to the panel and skips the gesture detector. Every other event reaches both the detector and
     * the panel, and the panel's result is returned.
     */
    public boolean handleTouch(MotionEvent event) {
        int eventAction = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (eventAction == MotionEvent.ACTION_DOWN) {
            if (selectionHandler.isZoomIconHit((int) x, (int) y)) {
                return selectionHandler.onTouchEvent(event);
            }
            if (selectionHandler.isDeleteIconHit((int) x, (int) y)) {
                if (listener != null) {
                    listener.onEditStart();
                }
                return selectionHandler.onTouchEvent(event);
            }
            if (selectionHandler.isCopyIconHit((int) x, (int) y)) {
                if (listener != null && listener instanceof TapListener) {
                    ((TapListener) listener).onCancel();
                }
                return selectionHandler.onTouchEvent(event);
            }
            // A down event on a sticker selects it and shows the panel; a down event on empty
            // space clears the selection and calls onEditEnd.
            StickerItem selected = findItemAt(event.getX(), event.getY());
            if (selected != null) {
                selectionHandler.visible = true;
                selectedItem = selected;
                selectionHandler.setSticker(selected);
                if (listener instanceof SelectListener) {
                    (((SelectListener) listener)).onDismiss();
                }
            } else {
                selectionHandler.setSticker(null);
                selectedItem = null;
                if (listener != null) {
                    listener.onEditEnd();
                }
            }
        } else if (eventAction == MotionEvent.ACTION_UP) {
            if (listener != null) {
                // On release, a ReleaseListener gets onStickerCopied for a sticker under the
                // finger, and a DragListener always gets onClear.
                StickerItem selected = findItemAt(event.getX(), event.getY());
                if (selected != null) {
                    if (listener instanceof ReleaseListener) {
                        ((ReleaseListener) listener).onStickerCopied(selected.getOwner());
                    }
                }
                if (listener instanceof DragListener) {
                    ((DragListener) listener).onClear();
                }
            }
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return selectionHandler.onTouchEvent(event);
    }

    /**
     * Counts by each owner's isHidden flag, not by the item's visible flag that hit tests use.
     */
    public int countVisibleItems() {
        int result = 0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).getOwner().isHidden()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Same topmost-first search as findItemAt, but it also reports the hit's owner through
     * onStickerAdded before returning it.
     */
    public StickerItem findTappedItem(float x, float y) {
        StickerItem result = null;
        for (int i = countItems() - 1; i >= 0; i--) {
            StickerItem item = items.get(i);
            if (item.visible && item.containsPoint(x, y)) {
                if (listener != null) {
                    listener.onStickerAdded(item.getOwner());
                }
                result = item;
                break;
            }
        }
        return result;
    }

    public void disableDrawing() {
        drawEnabled = false;
    }

    /**
     * Has no effect until a background is set; exportBitmap divides the background's maximum size
     * by this size.
     */
    public void setCanvasSize(int width, int height) {
        if (canvasBackground != null) {
            canvasBackground.setWidth(width);
            canvasBackground.setHeight(height);
        }
    }

    public void removeItem(StickerItem selected) {
        items.remove(selected);
    }

    public void setTapLocked(boolean value) {
        tapLocked = value;
    }

    public void clear() {
        items.clear();
    }

    /**
     * Removes whichever sticker the panel holds, then empties the panel; does nothing when the
     * panel holds none.
     */
    public void deleteSelected() {
        StickerItem selected = selectionHandler.getSticker();
        if (selected != null) {
            items.remove(selected);
            selectionHandler.setSticker(null);
        }
    }

    /**
     * Only clears the panel's visible flag; the panel's sticker and selectedItem stay as they are.
     */
    public void deselect() {
        if (selectionHandler != null) {
            selectionHandler.visible = false;
        }
    }
}
