package pl.weldevo.netigenapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the ad and consent SDK's splash screen, which is not rebuilt here. It shows
 * getContentView(), reads the config, then starts getIntentToLaunch() and finishes: no consent
 * form and no ads.
 */
public abstract class e extends AppCompatActivity {

    public abstract int getSplashFragmentRodoContainerId();

    public abstract boolean isNoAdsPaymentAvailable();

    public abstract boolean isMultiFullScreenApp();

    public abstract String getAdmobAppID();

    public abstract int getContentView();

    public abstract g getConfigBuilder();

    public abstract String getFullScreenId();

    public abstract String getBannerId();

    public abstract void clickPay();

    public abstract Intent getIntentToLaunch();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        getConfigBuilder();
        startActivity(getIntentToLaunch());
        finish();
    }
}
