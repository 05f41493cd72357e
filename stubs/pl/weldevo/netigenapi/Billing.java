package pl.weldevo.netigenapi;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the SDK's billing, which is not rebuilt here. It answers unpaid; only a test's own
 * call to setPaid changes that. The purchase flow says that nothing can be bought and stays unpaid.
 */
public final class Billing {
    private static boolean paid;

    public static boolean isPaid() {
        return paid;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void purchase(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Purchases are not available in this build.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
