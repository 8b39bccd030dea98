package unnamed;

/**
 * Callback for a change of the chosen colour.
 */
public interface OnColorChangedListener {
    /**
     * color is a packed ARGB int, as android.graphics.Color uses.
     */
    void onColorChanged(int color);
}
