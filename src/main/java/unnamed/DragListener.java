package unnamed;

/**
 * Collage callbacks plus selection, edit completion and clearing. ImageTransformPanel calls
 * onEditDone on every zoom-handle move.
 */
public interface DragListener extends CollageListener {
    /**
     * This method is called when a sticker is selected in the canvas.
     *
     * @param selected The selected sticker.
     */
    public void onStickerSelect(StickerItem selected);

    /**
     * This method is called when the user finishes editing.
     */
    public void onEditDone();

    /**
     * This method is called when the canvas is cleared.
     */
    public void onClear();
}
