/*
 * Reads display metrics two ways: real metrics of the window manager's default display for the
 * full screen, and resource metrics for the area the app gets. The dp conversions multiply or
 * divide by the density factor.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and dp to px. The screen height counts the whole display; the usable height leaves
 * out the navigation bar.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds instead of truncating: at density 2.625, 16 dp is 42 px, and 10 dp is
        // 26.25 + 0.5, which gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static int getUsableHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        // Truncates: 1080 px at density 2.625 is 411.4, which gives 411.
        return (int) (getScreenWidth(context) / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeightDp(Context context) {
        return (int) (getScreenHeight(context) / context.getResources().getDisplayMetrics().density);
    }

    public static boolean hasNavigationBar(Context context) {
        // True when the full display is taller than the app's area, and that difference is taken
        // as a navigation bar.
        return getScreenHeight(context) > getUsableHeight(context);
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
