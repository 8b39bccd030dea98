/*
 * Stand-in for the cross-promotion service that fills the exit screen's more-apps list, which this
 * build does not include: the list stays empty and nothing is stored.
 */
package click.collagephotomaker.splash;

import android.content.Context;

import java.util.ArrayList;

import unnamed.AppItem;

/** The more-apps list that the exit screen shows. */
public class WelcomeActivity {
    public static ArrayList<AppItem> appList = new ArrayList<AppItem>();
    public static String appListKey = "app_list";

    /** The stored copy of the list under the key; there is none. */
    public static ArrayList<AppItem> loadAppList(Context context, String key) {
        return new ArrayList<AppItem>();
    }
}
