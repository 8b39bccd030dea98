package unnamed;

/**
 * Adds a dismissal callback to the shared collage editing events.
 */
public interface SelectListener extends CollageListener {
    /**
     * This method is called when the current edit is dismissed.
     */
    public void onDismiss();
}
