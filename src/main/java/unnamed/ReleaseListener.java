package unnamed;

/**
 * Adds a copy notification to the base collage callbacks.
 */
public interface ReleaseListener extends CollageListener {
    /**
     * This method is called when the sticker is copied.
     *
     * @param sticker Copied sticker.
     */
    public void onStickerCopied(BaseImageItem sticker);
}
