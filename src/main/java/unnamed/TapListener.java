package unnamed;

/**
 * This interface extends ReleaseListener and adds only one method.
 */
public interface TapListener extends ReleaseListener {

    /**
     * This method is called when the current operation is cancelled.
     */
    public void onCancel();
}
