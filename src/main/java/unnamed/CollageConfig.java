/*
 * Sixteen fixed colours for the colour galleries, looked up by position; any position past the end
 * wraps back into the table.
 */
package unnamed;

import android.graphics.Color;

/**
 * The colour table of the colour galleries.
 */
public class CollageConfig {
    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, Color.parseColor("#9e9e9e"), Color.parseColor("#f44336"),
            Color.parseColor("#e91e63"), Color.parseColor("#9c27b0"), Color.parseColor("#3f51b5"),
            Color.parseColor("#2196f3"), Color.parseColor("#00bcd4"), Color.parseColor("#009688"),
            Color.parseColor("#4caf50"), Color.parseColor("#cddc39"), Color.parseColor("#ffeb3b"),
            Color.parseColor("#ff9800"), Color.parseColor("#795548"), Color.parseColor("#607d8b")};

    public static int itemCount = COLORS.length;

    public static int getColor(int position) {
        // The modulo makes a long gallery repeat the colours: position 17 gives 17 % 16 = 1, which
        // is black. Positions must not be negative.
        return COLORS[position % COLORS.length];
    }
}
