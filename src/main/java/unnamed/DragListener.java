package unnamed;

/**
 * Collage callbacks plus the start, progress and end of a drag. ImageTransformPanel calls
 * onEditDone on every zoom-handle move.
 */
public interface DragListener extends CollageListener {
    /**
     * Called when a drag starts on a sticker.
     *
     * @param selected The dragged sticker.
     */
    public void onStickerSelect(StickerItem selected);

    /**
     * Called as a drag or a zoom-handle move goes on.
     */
    public void onEditDone();

    /**
     * Called when the touch is lifted.
     */
    public void onClear();
}
