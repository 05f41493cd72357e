package util.audio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import pl.weldevo.guitarstuner.StringIds;
import pl.weldevo.netigenapi.Ads;
import pl.weldevo.netigenapi.Billing;

/**
 * Where the drawer's entries and the ad requests lead: the ad and billing SDK, the store, sharing
 * and the About dialog.
 */
public final class AppNavigator {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void showAd(Activity activity, long delayMs) {
        Ads.showFullScreen(activity, delayMs);
    }

    public static boolean hasFullAccess() {
        return Billing.isPaid();
    }

    public static boolean hasExtraOptions() {
        return Ads.getMoreAppsUrl() != null;
    }

    public static void openStore(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage(activity))));
    }

    public static void openUpgrade(Activity activity) {
        Billing.purchase(activity);
    }

    public static void openShare(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, storePage(activity));
        activity.startActivity(Intent.createChooser(send, activity.getString(common.StringIds.shareLabel)));
    }

    public static void openAbout(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        new AlertDialog.Builder(activity)
                .setTitle(StringIds.menuAbout)
                .setMessage(activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " " + version)
                .setPositiveButton(StringIds.ok, null)
                .show();
    }

    /**
     * The "More apps" entry: the maker's page that the ad SDK offers.
     */
    public static void openFeedback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Ads.getMoreAppsUrl())));
    }

    private static String storePage(Activity activity) {
        return STORE_PAGE + activity.getPackageName();
    }
}
