/*
 * Derives a cap on bitmap side length from the app's heap memory class, and reports whether the
 * screen is narrow.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import click.collagephotomaker.application.CollageQuickApplication;

public class DeviceUtils {

    /**
     * Gives 7% of the memory class (in MB) to images at 4 bytes per pixel. For example, a memory
     * class of 64 gives 4.48 MB, which is 1,120,000 pixels and a side of about 1058. The result is
     * capped at 2200.
     */
    public static int getMaxImageSize() {
        final float MB_IN_BYTES = 1E06F;

        final float IMAGES_MEMORY_FOOTPRINT = 0.07f;
        final float BYTES_32BIT = 4f;

        ActivityManager mgr = (ActivityManager) CollageQuickApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = mgr.getMemoryClass();
        float mb = memoryClass * IMAGES_MEMORY_FOOTPRINT;
        float maxPixels = mb / BYTES_32BIT * MB_IN_BYTES;

        double sqrt = Math.sqrt(maxPixels);
        int maxSide = (int) (sqrt > 2200 ? 2200 : sqrt);
        return maxSide;
    }

    public static boolean isSmallScreen() {
        int screenWidth = DensityUtils.getScreenWidth(CollageQuickApplication.appContext);
        // A width of 480 or less counts as a small screen.
        if (screenWidth <= 480) {
            return true;
        }

        return false;
    }
}
