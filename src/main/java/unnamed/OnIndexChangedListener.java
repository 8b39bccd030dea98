package unnamed;

/**
 * Callback for a change of the chosen index.
 */
public interface OnIndexChangedListener {
    void onIndexChanged(int index);
}
