package unnamed;

/**
 * The sticker surface's callbacks, called by CollageCanvas as touches reach its stickers.
 * ImageTransformPanel holds one and only calls it when it is also a DragListener.
 */
public interface CollageListener {
    /**
     * Called when a touch goes down on the delete handle of the selected sticker.
     */
    public void onEditStart();

    /**
     * Called when a touch goes down on no sticker.
     */
    public void onEditEnd();

    /**
     * Called when a sticker is tapped.
     */
    public void onStickerAdded(BaseImageItem sticker);

    /**
     * Called when a touch goes down on a sticker.
     *
     * @param sticker The touched sticker.
     */
    public void onStickerDeleted(BaseImageItem sticker);


    /**
     * Called when a sticker is double-tapped.
     */
    public void onStickerChanged();
}
