package unnamed;

/**
 * Start and stop callbacks for a component that follows its host's visible lifetime.
 */
public interface Lifecycle {
    public void onStart();
    public void onStop();
}
