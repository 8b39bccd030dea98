package unnamed;

/**
 * This interface extends ReleaseListener and adds only one method.
 */
public interface TapListener extends ReleaseListener {

    /**
     * Called when a touch goes down on the copy handle.
     */
    public void onCancel();
}
