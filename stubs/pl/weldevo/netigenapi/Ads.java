package pl.weldevo.netigenapi;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's full-screen ads, which are not rebuilt here: nothing is shown, each
 * request is only counted. The SDK's link to more apps is offered only when a test sets one.
 */
public final class Ads {
    private static int requestCount;
    private static String moreAppsUrl;

    public static void showFullScreen(Activity activity, long delayMs) {
        requestCount++;
    }

    public static int getRequestCount() {
        return requestCount;
    }

    public static String getMoreAppsUrl() {
        return moreAppsUrl;
    }

    public static void setMoreAppsUrl(String url) {
        moreAppsUrl = url;
    }
}
