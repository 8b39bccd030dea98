package unnamed;

/**
 * Adds a selection callback to the shared collage editing events.
 */
public interface SelectListener extends CollageListener {
    /**
     * Called when a touch goes down on a sticker and selects it.
     */
    public void onDismiss();
}
