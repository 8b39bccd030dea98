package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * App-wide settings and small helpers: storage folders, the market link, the ad ids, the creation
 * handed to the full view, screen transitions.
 */
public class AppUtils {
    /** Folder under external storage that saved collages go to and My creations lists. */
    public static String folderName = "CollagePhotoMaker";
    /** Folder under external storage of the DIY stickers. */
    public static String diyFolderName = "CollagePhotoMaker/.diy";
    public static String marketUrl = "market://details?id=click.collagephotomaker";
    public static String adUnitId = "collage-banner";
    public static String bannerAdId = "collage-picker-banner";

    /** The creation opened in the full view, and its file. */
    public static Bitmap bitmap;
    public static String imagePath;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Ads are requested only when online. */
    public static boolean isAdEnabled(Context context) {
        // Connectivity is the only condition.
        return isNetworkAvailable(context);
    }

    /** The interstitial shown after a save; ads are not part of this build, so none is shown. */
    public static void showInterstitial(Activity activity) {
    }

    /**
     * Takes effect only right after startActivity or finish.
     */
    public static void overrideTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void slideTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
