/*
 * Tests PLAY mode and the mode buttons by clicking through TunerActivity and reading the results
 * from Robolectric shadows. String samples are checked on the SoundPool shadow, synthesized tones
 * through an AudioTrack data listener, and the icons through drawable ids and snackbar texts.
 * ToneMeter is registered at the start of the play test and removed after every test, so its
 * counters only see that test's tone output. The SoundPool is reached by reflection through
 * private fields of TunerManager's objects.
 */
package pl.weldevo.guitarstuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import app.tuner.TunerManager;
import pl.weldevo.netigenapi.Ads;

@RunWith(RobolectricTestRunner.class)
public class PlayModeTest extends TunerTestSupport {

    /**
     * Counts the rising zero crossings of what the tone output writes, to measure its frequency.
     */
    private static class ToneMeter implements ShadowAudioTrack.OnAudioDataWrittenListener {
        /**
         * Counts the 16-bit samples read since count last reset it; this is the divisor of the
         * frequency.
         */
        private long samples;
        private long crossings;
        /**
         * Kept across calls, so a crossing that falls between two written buffers is still
         * counted.
         */
        private short last;

        /**
         * Runs on the thread that writes the AudioTrack, while count resets and reads the counters
         * on the test thread. That is why the meter holds its lock here.
         */
        @Override
        public synchronized void onAudioDataWritten(android.media.AudioTrack track, byte[] data,
                                                    android.media.AudioFormat format) {
            // Reads the bytes as signed 16-bit little-endian PCM samples, two bytes each; an odd
            // trailing byte is left unread.
            ByteBuffer pcm = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            while (pcm.remaining() >= 2) {
                short sample = pcm.getShort();
                // A crossing is a step from below zero to zero or above. For example, -5 then 3
                // counts, but 0 then 10 does not, so each sine cycle counts once.
                if (last < 0 && sample >= 0)
                    crossings++;
                last = sample;
                samples++;
            }
        }

        /**
         * Frequency over a second of written samples, after half a second in which a buffer
         * written before the last change may still arrive.
         */
        double measure() throws InterruptedException {
            // At 44100 samples a second, 22050 samples is the half second thrown away; the second
            // count covers one full second.
            count(22050);
            return count(44100);
        }

        private double count(int wanted) throws InterruptedException {
            // Both counters are reset together under the lock, so a write in progress cannot mix
            // old and new counts.
            synchronized (this) {
                samples = 0;
                crossings = 0;
            }
            // waitFor idles the main looper every 20 ms and fails after 20 s if the tone output
            // never writes enough.
            waitFor(() -> {
                synchronized (this) {
                    return samples >= wanted;
                }
            });
            synchronized (this) {
                // Whole buffers are counted, so samples can pass wanted; dividing by the real
                // count keeps the rate right. For example, 441 crossings over 44100 samples give
                // 441 Hz.
                return crossings * 44100.0 / samples;
            }
        }
    }

    private final ToneMeter meter = new ToneMeter();

    @After
    public void removeMeter() {
        // The listener is registered on the shadow class, so without removal a meter would keep
        // receiving audio in later tests.
        ShadowAudioTrack.removeAudioDataListener(meter);
    }

    /**
     * Job 5: PLAY stops the microphone; a string plays its sample every 3 s, any other note sounds
     * as a tone at its tuned frequency, which follows the concert pitch.
     */
    @Test
    public void playSoundsTargetNote() throws Exception {
        // Registered before the activity starts, so the first tone buffers are counted too.
        ShadowAudioTrack.addAudioDataListener(meter);
        grantMicrophone();
        TunerActivity tuner = startFromLauncher().get();
        tuner.findViewById(ViewIds.playModeButton).performClick();
        waitFor(() -> !isListening());
        assertEquals(DrawableIds.modePlayStopIcon, drawableId(tuner, ViewIds.playModeButton));

        // notifyResourceLoaded reports each of the six string samples as loaded successfully
        // before a string is clicked.
        ShadowSoundPool pool = shadowOf(soundPool());
        for (int sample : new int[]{R.raw.guitar_e2, R.raw.guitar_a2, R.raw.guitar_d3, R.raw.guitar_g3,
                R.raw.guitar_b3, R.raw.guitar_e4})
            pool.notifyResourceLoaded(sample, true);
        // The second string area plays A2 at rate 1, that is, at unchanged speed.
        tuner.findViewById(ViewIds.guitarString2Area).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.guitar_a2));
        assertEquals(1f, pool.getResourcePlaybacks(R.raw.guitar_a2).get(0).rate, 0.001f);
        // Clearing the record and advancing the main looper 3 s shows the sample is played again
        // by work posted there.
        pool.clearPlayed();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(pool.wasResourcePlayed(R.raw.guitar_a2));

        // The right arrow steps the target until it is MIDI 69, A4, which no guitar string has, so
        // it sounds as a tone: 440 Hz at the default concert pitch.
        TunerManager manager = TunerManager.getInstance();
        while (manager.getTargetNote().getMidiNoteNumber() != 69)
            tuner.findViewById(ViewIds.rightArrow).performClick();
        assertEquals(440, meter.measure(), 1.5);

        ListView drawerList = tuner.findViewById(ViewIds.drawerList);
        // The first drawer item starts SettingsActivity. Robolectric does not launch started
        // activities, so each one is built from its recorded intent.
        drawerList.performItemClick(null, 0, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(tuner).getNextStartedActivity()).setup().get();
        // Three Hz-up clicks move the concert pitch from 440 to 443 Hz.
        for (int i = 0; i < 3; i++)
            settings.findViewById(ViewIds.hzUpButton).performClick();
        // Back from settings starts a new TunerActivity, which is built from that intent.
        settings.getOnBackPressedDispatcher().onBackPressed();
        ActivityController<TunerActivity> controller = Robolectric.buildActivity(TunerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        tuner = controller.get();
        idle();
        // PLAY is chosen on the rebuilt screen and A4 is reached again before measuring.
        tuner.findViewById(ViewIds.playModeButton).performClick();
        while (manager.getTargetNote().getMidiNoteNumber() != 69)
            tuner.findViewById(ViewIds.rightArrow).performClick();
        // A4 now follows the new concert pitch, 443 Hz, and the microphone stays off in PLAY.
        assertEquals(443, meter.measure(), 1.5);
        assertFalse(isListening());

        // Pausing ends the tone output thread. Resuming starts it again at once, with no wait, and
        // choosing MANUAL ends it.
        controller.pause();
        waitFor(() -> !threadAlive("Tone output"));
        controller.resume();
        assertTrue(threadAlive("Tone output"));
        tuner.findViewById(ViewIds.manualModeButton).performClick();
        waitFor(() -> !threadAlive("Tone output"));
    }

    /**
     * Job 6: each mode button shows its snackbar, only the active one shows its "on" icon, the
     * arrows hide in AUTO only, every third mode click asks for an ad, and a second click on PLAY
     * goes back to AUTO.
     */
    @Test
    public void modeButtonsSwitchModes() {
        grantMicrophone();
        TunerActivity tuner = startFromLauncher().get();
        // The ad request count is process-wide and the shared set-up does not reset it, so the
        // test compares against this baseline.
        int ads = Ads.getRequestCount();

        tuner.findViewById(ViewIds.manualModeButton).performClick();
        assertTrue(snackbarTexts(tuner).contains(tuner.getString(StringIds.manualMode)));
        assertEquals(DrawableIds.modeManualOnIcon, drawableId(tuner, ViewIds.manualModeButton));
        assertEquals(DrawableIds.modeAutoOffIcon, drawableId(tuner, ViewIds.autoModeButton));
        assertTrue(tuner.findViewById(ViewIds.leftArrow).isShown());

        tuner.findViewById(ViewIds.playModeButton).performClick();
        assertTrue(snackbarTexts(tuner).contains(tuner.getString(StringIds.playMode)));
        assertEquals(DrawableIds.modeManualOffIcon, drawableId(tuner, ViewIds.manualModeButton));
        // After two mode clicks, no ad has been requested yet.
        assertEquals(ads, Ads.getRequestCount());

        tuner.findViewById(ViewIds.autoModeButton).performClick();
        assertTrue(snackbarTexts(tuner).contains(tuner.getString(StringIds.autoMode)));
        assertEquals(DrawableIds.modeAutoOnIcon, drawableId(tuner, ViewIds.autoModeButton));
        assertEquals(DrawableIds.modePlayStartIcon, drawableId(tuner, ViewIds.playModeButton));
        assertFalse(tuner.findViewById(ViewIds.rightArrow).isShown());
        // The third mode click asks for exactly one ad.
        assertEquals(ads + 1, Ads.getRequestCount());
        assertEquals(TunerManager.TunerMode.AUTO, TunerManager.getInstance().getMode());

        // The first click turns PLAY on; the second turns it off and returns to AUTO, showing
        // PLAY's start icon.
        tuner.findViewById(ViewIds.playModeButton).performClick();
        tuner.findViewById(ViewIds.playModeButton).performClick();
        assertEquals(TunerManager.TunerMode.AUTO, TunerManager.getInstance().getMode());
        assertEquals(DrawableIds.modePlayStartIcon, drawableId(tuner, ViewIds.playModeButton));
    }

    /**
     * Follows private fields named controller, player and soundPool; renaming any of them breaks
     * this lookup.
     */
    private static SoundPool soundPool() throws Exception {
        Object presenter = field(TunerManager.getInstance(), TunerManager.class, "controller");
        Object player = field(presenter, presenter.getClass(), "player");
        return (SoundPool) field(player, player.getClass(), "soundPool");
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses, so type must be the
     * class that declares the field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
