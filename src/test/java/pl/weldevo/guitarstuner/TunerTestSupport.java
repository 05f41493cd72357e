package pl.weldevo.guitarstuner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        // The next test starts with no microphone or tone thread left.
        waitFor(() -> !isListening() && !threadAlive("Tone output"));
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

    /**
     * Starts the app with the microphone granted and hearing the tone.
     */
    protected ActivityController<TunerActivity> startListeningTo(Tone tone) {
        ShadowAudioRecord.setSourceProvider(record -> tone);
        grantMicrophone();
        return startFromLauncher();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean isListening() {
        return threadAlive("Audio Dispatcher");
    }

    protected static boolean threadAlive(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name) && thread.isAlive())
                return true;
        }
        return false;
    }

    /**
     * The labels of the visible strings, in order.
     */
    protected static String stringLabels(TunerActivity tuner) {
        StringBuilder labels = new StringBuilder();
        int[] areaIds = {ViewIds.guitarString1Area, ViewIds.guitarString2Area, ViewIds.guitarString3Area,
                ViewIds.guitarString4Area, ViewIds.guitarString5Area, ViewIds.guitarString6Area};
        for (int id : areaIds) {
            View area = tuner.findViewById(id);
            if (area.getVisibility() == View.VISIBLE)
                labels.append(((TextView) ((ViewGroup) area).getChildAt(0)).getText()).append(' ');
        }
        return labels.toString().trim();
    }

    /**
     * Texts of the snackbars the activity shows.
     */
    protected static List<String> snackbarTexts(Activity activity) {
        idle();
        List<String> texts = new ArrayList<>();
        collectSnackbarTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectSnackbarTexts(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectSnackbarTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * The resource id of the drawable an ImageView shows.
     */
    protected static int drawableId(Activity activity, int imageViewId) {
        return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Runs the main looper until the condition holds; the microphone thread posts its results
     * there.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * What the microphone hears: a sine at a frequency the test sets, 44100 samples a second. A
     * new frequency starts after a gap of silence as long as one analysed buffer, so no buffer
     * holds two tones.
     */
    protected static class Tone implements ShadowAudioRecord.AudioRecordSource {
        private double frequency;
        private double phase;
        private int gap;

        Tone(double frequency) {
            this.frequency = frequency;
        }

        synchronized void play(double frequency) {
            this.frequency = frequency;
            gap = 12288;
        }

        @Override
        public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, gap--) {
                audioData[offsetInShorts + i] = gap > 0 ? 0 : (short) (Math.sin(phase) * 12000);
                phase = (phase + 2 * Math.PI * frequency / 44100) % (2 * Math.PI);
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return sizeInShorts;
        }
    }

    /**
     * Records the texts a view draws.
     */
    protected static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }
}
