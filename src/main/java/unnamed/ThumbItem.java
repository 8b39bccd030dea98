package unnamed;

/**
 * A border colour of the scrapbook, shown as a swatch of that colour.
 */
public class ThumbItem extends SolidBitmapSource {
    /**
     * Returns the colour set when the repository built the item; the "None" swatch is
     * Color.TRANSPARENT.
     */
    public int getColor() {
        return color;
    }
}
