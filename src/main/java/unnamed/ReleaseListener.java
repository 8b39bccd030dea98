package unnamed;

/**
 * Adds a release notification to the base collage callbacks.
 */
public interface ReleaseListener extends CollageListener {
    /**
     * Called when the touch is lifted over a sticker.
     *
     * @param sticker The sticker under the lifted touch.
     */
    public void onStickerCopied(BaseImageItem sticker);
}
