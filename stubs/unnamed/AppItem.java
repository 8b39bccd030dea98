/*
 * Stand-in for an entry of the cross-promotion service's app list, which this build does not
 * include.
 */
package unnamed;

/** One promoted app: its name, icon, store link and the more-apps link. */
public class AppItem {
    private String name;
    private String iconUrl;
    private String appLink;
    private String moreAppsLink;

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getMoreAppsLink() {
        return moreAppsLink;
    }
}
