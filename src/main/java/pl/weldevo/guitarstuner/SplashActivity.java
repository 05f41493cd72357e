/*
 * Supplies fixed settings to its superclass through overrides: the splash layout and
 * consent-fragment container ids, ad unit ids, flags for payment and full-screen behaviour, and an
 * intent that opens TunerActivity.
 */
package pl.weldevo.guitarstuner;

import android.content.Intent;

import pl.weldevo.netigenapi.e;
import pl.weldevo.netigenapi.g;

public class SplashActivity extends e {

    /**
     * Used only in getConfigBuilder's substring test.
     */
    public static final String SAMSUNG = "samsung";

    public boolean setUpLoaderClass() {
        return false;
    }

    @Override
    public int getSplashFragmentRodoContainerId() {
        return R.id.fragmentRodo;
    }

    @Override
    public boolean isNoAdsPaymentAvailable() {
        return false;
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return true;
    }

    @Override
    public String getAdmobAppID() {
        return "ca-app-pub-0000000000000000~0000000000";
    }

    @Override
    public int getContentView() {
        return R.layout.splash_activity;
    }

    @Override
    public g getConfigBuilder() {
        // The literal "play" never contains "samsung", so b always receives false here.
        return new g().a(false).b("play".contains(SAMSUNG));
    }

    @Override
    public String getFullScreenId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    public String getBannerId() {
        return "ca-app-pub-0000000000000000/0000000001";
    }

    @Override
    public void clickPay() {



    }

    @Override
    public Intent getIntentToLaunch() {
        // A new intent is built on each call, with this activity as its context.
        return new Intent(this, TunerActivity.class);
    }

}
