/*
 * Tests the settings screen and the instrument spinner by clicking and selecting, then checking
 * screen texts, TunerManager's settings, what TunerSettings stores, and what a rebuilt
 * TunerActivity shows. Moving between screens follows the intent each activity records. The
 * helpers open SettingsActivity from the drawer's first item and build the next activity from
 * getNextStartedActivity. They then idle the main looper so posted work has run before asserting.
 * The restart case ends the tuner with stopTuner, which clears the singleton, then starts again
 * from the launcher with a synthetic tone as microphone input.
 */
package pl.weldevo.guitarstuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.tuner.TunerManager;
import pl.weldevo.guitarstuner.serialized.TunerSettings;
import pl.weldevo.netigenapi.Ads;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TunerTestSupport {

    /**
     * Job 8: the settings screen moves the concert pitch as its buttons say, changes the
     * temperament, resets, saves, and its values reach the tuner and survive a restart.
     */
    @Test
    public void settingsChangeTheTunerAndSurviveRestart() throws Exception {
        grantMicrophone();
        SettingsActivity settings = openSettings(startFromLauncher().get());
        // The Hz buttons move 1 Hz, the tenth buttons 0.1 Hz and the cents buttons 1 cent, and the
        // other field follows. For example, 443 Hz is 1200·log2(443/440) ≈ 11.8 cents.
        click(settings, ViewIds.hzUpButton, 3);
        assertDisplay(settings, "443", "11.8");
        // One cent down from 11.8 gives 10.8 cents, about 442.75 Hz, shown as 442.7.
        click(settings, ViewIds.centsDownButton, 1);
        assertDisplay(settings, "442.7", "10.8");
        click(settings, ViewIds.centsUpButton, 1);
        // After one cent up back to 11.8, a 0.1 Hz step up gives 443.1 Hz, or 12.2 cents.
        click(settings, ViewIds.tenthHzUpButton, 1);
        assertDisplay(settings, "443.1", "12.2");
        click(settings, ViewIds.tenthHzDownButton, 1);
        // Back at 443, one Hz down gives 442 Hz, or 7.9 cents.
        click(settings, ViewIds.hzDownButton, 1);
        assertDisplay(settings, "442", "7.9");

        // The spinners update TunerManager's settings before any save. Position 1 is Pythagorean
        // and "Ukulele, Standard", and position 2 is SOLMIZATION naming.
        select(settings, ViewIds.temperamentSpinner, 1);
        select(settings, ViewIds.instrumentSpinner, 1);
        select(settings, ViewIds.noteNamingSpinner, 2);
        TunerSettings chosen = TunerManager.getInstance().getSettings();
        assertEquals("Pythagorean Ukulele, Standard SOLMIZATION",
                chosen.getTemperament() + " " + chosen.getInstrument() + " " + chosen.getNoteNaming().name());
        // Reset restores 440 Hz, 0 cents and the first entry of every spinner.
        settings.findViewById(ViewIds.resetButton).performClick();
        idle();
        assertDisplay(settings, "440", "0");
        for (int spinner : new int[]{ViewIds.temperamentSpinner, ViewIds.instrumentSpinner, ViewIds.noteNamingSpinner})
            assertEquals(0, ((Spinner) settings.findViewById(spinner)).getSelectedItemPosition());

        click(settings, ViewIds.hzUpButton, 3);
        select(settings, ViewIds.temperamentSpinner, 1);
        // Save confirms with a toast; the value it stores is what the restart below reads.
        settings.findViewById(ViewIds.saveSettingsText).performClick();
        assertEquals(settings.getString(StringIds.settingsSavedMessage), ShadowToast.getTextOfLatestToast());

        // A restarted process reads the saved settings: A4 is 443 Hz moved by Pythagorean A.
        stopTuner();
        // The tone starts at 0 Hz and is set to 444.5 Hz once the tuner is listening.
        Tone tone = new Tone(0);
        TunerActivity tuner = startListeningTo(tone).get();
        tone.play(444.5);
        // The target must settle on A4, MIDI 69, before the gauge is drawn.
        waitFor(() -> TunerManager.getInstance().getTargetNote().getMidiNoteNumber() == 69);
        // TextCanvas records the drawn strings; if 444.51 Hz is missing, the list becomes the
        // failure message.
        TextCanvas gauge = new TextCanvas();
        ((GraphView) tuner.findViewById(ViewIds.graphView)).onDrawCanvas(gauge);
        assertTrue(gauge.texts.toString(), gauge.texts.contains("444.51 Hz"));

        // The reopened settings show the saved 443 Hz and Pythagorean temperament, not the
        // defaults.
        settings = openSettings(tuner);
        assertDisplay(settings, "443", "11.8");
        assertEquals("Pythagorean", ((Spinner) settings.findViewById(ViewIds.temperamentSpinner)).getSelectedItem().toString());
        settings.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(TunerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A stored value that is not valid JSON gives the default settings.
     */
    @Test
    public void unreadableStoredSettingsGiveDefaults() {
        // A stored value that is not JSON makes loadSettings return null, and the settings screen
        // falls back to 440 Hz and 0 cents.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TunerSettings", "{not json").commit();
        assertEquals(null, TunerSettings.loadSettings(app));
        SettingsActivity settings = openSettings(startFromLauncher().get());
        assertDisplay(settings, "440", "0");
    }

    /**
     * Job 7: another instrument changes the icon and the string labels (flats for B-flat
     * instruments), moves the target to its first string, asks for an ad and is saved; this still
     * works after a Reset in settings.
     */
    @Test
    public void choosingInstrumentUpdatesStrings() {
        grantMicrophone();
        TunerActivity tuner = startFromLauncher().get();
        // The ad count is process-wide and not reset between tests, so it is compared with this
        // baseline.
        int ads = Ads.getRequestCount();

        // Ukulele is position 1. The target moves to MIDI 67, G4, its first string; one ad is
        // requested, and the choice is already stored.
        select(tuner, ViewIds.instrumentSpinner, 1);
        assertEquals(DrawableIds.ukuleleIcon, drawableId(tuner, ViewIds.instrumentIcon));
        assertEquals("G4 C4 E4 A4", stringLabels(tuner));
        assertEquals(67, TunerManager.getInstance().getTargetNote().getMidiNoteNumber());
        assertEquals(ads + 1, Ads.getRequestCount());
        assertEquals("Ukulele, Standard", TunerSettings.loadSettings(app).getInstrument().getName());

        // Position 2 shows flat names, and only three of the six string areas are visible.
        select(tuner, ViewIds.instrumentSpinner, 2);
        assertEquals(DrawableIds.trumpetIcon, drawableId(tuner, ViewIds.instrumentIcon));
        assertEquals("Bb3 F4 Bb4", stringLabels(tuner));

        // After Reset and back, a rebuilt tuner shows the default guitar, and choosing an
        // instrument still works.
        SettingsActivity settings = openSettings(tuner);
        settings.findViewById(ViewIds.resetButton).performClick();
        settings.getOnBackPressedDispatcher().onBackPressed();
        tuner = Robolectric.buildActivity(TunerActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        idle();
        assertEquals("E2 A2 D3 G3 B3 E4", stringLabels(tuner));
        select(tuner, ViewIds.instrumentSpinner, 1);
        assertEquals("G4 C4 E4 A4", stringLabels(tuner));
    }

    /**
     * Builds settings from the intent the first drawer item starts, then idles the looper so the
     * settings set-up has run.
     */
    private SettingsActivity openSettings(TunerActivity tuner) {
        ((ListView) tuner.findViewById(ViewIds.drawerList)).performItemClick(null, 0, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(tuner).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    private static void click(SettingsActivity settings, int viewId, int times) {
        for (int i = 0; i < times; i++)
            settings.findViewById(viewId).performClick();
    }

    /**
     * Idles after selecting, so work posted by the selection has run before the caller asserts.
     */
    private static void select(android.app.Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /**
     * Checks the concert pitch text and the cents text together, both as exact strings.
     */
    private static void assertDisplay(SettingsActivity settings, String hz, String cents) {
        assertEquals(hz, ((TextView) settings.findViewById(ViewIds.concertPitchText)).getText().toString());
        assertEquals(cents, ((TextView) settings.findViewById(ViewIds.centsValueText)).getText().toString());
    }
}
