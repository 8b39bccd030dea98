package unnamed;

/**
 * The base collage callback set. ImageTransformPanel holds one and only calls it when it is also a
 * DragListener.
 */
public interface CollageListener {
    /**
     * This method is called when the edit process has been started.
     */
    public void onEditStart();

    /**
     * This method is called when the edit process has been ended.
     */
    public void onEditEnd();

    /**
     * This method is called when you add a sticker image.
     */
    public void onStickerAdded(BaseImageItem sticker);

    /**
     * This method is called when the sticker is deleted.
     *
     * @param sticker Deleted sticker.
     */
    public void onStickerDeleted(BaseImageItem sticker);


    /**
     * This method is called when the sticker is changed.
     */
    public void onStickerChanged();
}
