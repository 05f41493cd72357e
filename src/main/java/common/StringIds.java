package common;

/**
 * String resource ids of the drawer entries that the app's screens share, pinned in
 * res/values/public.xml like pl.weldevo.guitarstuner.StringIds.
 */
public final class StringIds {
    public static int supportLabel = 2131952160;
    public static int upgradeLabel = 2131952161;
    public static int unlockLabel = 2131952162;
    public static int shareLabel = 2131952163;
    public static int moreAppsLabel = 2131952164;
}
