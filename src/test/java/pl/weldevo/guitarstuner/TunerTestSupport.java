package pl.weldevo.guitarstuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import app.tuner.TunerManager;
import pl.weldevo.netigenapi.Ads;
import pl.weldevo.netigenapi.Billing;

/**
 * Shared set-up: a fresh TunerManager for each test (it is a process-wide singleton), the
 * stand-in SDK's state reset, and the app started from the launcher intent.
 */
public abstract class TunerTestSupport {

    protected Application app;

    @Before
    public void resetProcessState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setInstance(null);
        Billing.setPaid(false);
        Ads.setMoreAppsUrl(null);
    }

    @After
    public void stopTuner() throws Exception {
        Field field = TunerManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        TunerManager manager = (TunerManager) field.get(null);
        if (manager != null) {
            manager.stopListening();
            manager.onPause();
        }
        setInstance(null);
    }

    private static void setInstance(TunerManager manager) throws Exception {
        Field field = TunerManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, manager);
    }

    protected void grantMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Starts the launcher activity from the manifest's launcher intent and follows the intent it
     * starts to the tuner screen.
     */
    protected ActivityController<TunerActivity> startFromLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<TunerActivity> tuner = Robolectric.buildActivity(TunerActivity.class, next).setup();
        idle();
        return tuner;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
