/*
 * Tests single components built directly on the application context, without any activity. These
 * are the notes strip, the gauge, the pitch tracker, the strings panel, and the argument checks of
 * the note and pitch classes. Each view gets a null attribute set and is driven by direct calls or
 * dispatched touch events, so each test checks one rule apart from the tuner screen.
 */
package pl.weldevo.guitarstuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import app.tuner.WindowedPitchTracker;
import pitch.PitchSample;
import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Note;
import util.audio.PitchUtils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TunerTestSupport {

    /**
     * The notes strip shows five columns around its centre note; a tap reports its column's MIDI
     * note, and nothing outside 21 to 104.
     */
    @Test
    public void notesStripMapsColumnsToNotes() {
        // At 500 px wide, the five columns are 100 px each, so x 50 hits the first column and x
        // 450 the last.
        NotesListView strip = new NotesListView(app, null);
        strip.layout(0, 0, 500, 100);
        List<Integer> picked = new ArrayList<>();
        strip.setNoteClickedListener(picked::add);

        // Around 60 the columns are 58 to 62. Around 104 the last column would be 106, beyond 104,
        // so that tap reports nothing and only the middle tap reports 104.
        strip.setCenterNote(Note.createNoteFromMidiId(60), Note.NoteNaming.AMERICAN);
        tap(strip, 50);
        tap(strip, 450);
        strip.setCenterNote(Note.createNoteFromMidiId(104), Note.NoteNaming.AMERICAN);
        tap(strip, 450);
        tap(strip, 250);
        assertEquals(List.of(58, 62, 104), picked);
    }

    /**
     * The gauge maps the low and high bounds to the scale's ends and pins readings beyond them.
     */
    @Test
    public void gaugeAnglesStayWithinTheScale() {
        GraphView graph = new GraphView(app, null);
        // With low 100, target 110 and high 120, the ends map to π/6 and 5π/6 and the middle to
        // π/2. Readings of 50 and 500 lie outside and are pinned to the ends.
        graph.onTargetNoteChanged(100, 110, 120, "A2", null);
        assertEquals(Math.PI / 6, graph.frequencyToAngle(100), 1e-9);
        assertEquals(Math.PI / 2, graph.frequencyToAngle(110), 1e-9);
        assertEquals(5 * Math.PI / 6, graph.frequencyToAngle(120), 1e-9);
        assertEquals(Math.PI / 6, graph.frequencyToAngle(50), 1e-9);
        assertEquals(5 * Math.PI / 6, graph.frequencyToAngle(500), 1e-9);
    }

    /**
     * The pitch tracker ignores weak samples, holds its note against an octave jump until the jump
     * has lasted 1.5 s, and after a jump weighs the next sample against the jump, not the sample
     * before it.
     */
    @Test
    public void trackerIgnoresSilenceAndBriefOctaveJumps() {
        WindowedPitchTracker tracker = new WindowedPitchTracker();
        // The last argument is a time in milliseconds. This sample, with 0.05 as its second value,
        // is too weak and leaves the pitch at 0.
        tracker.addSample(new PitchSample(110, 0.05f, -10, 0));
        assertEquals(0, tracker.getPitch(), 0);

        // Six samples 93 ms apart, from 0 to 465 ms, settle the pitch at 110 Hz.
        for (int i = 0; i < 6; i++)
            tracker.addSample(new PitchSample(110, 0.95f, -10, i * 93));
        assertEquals(110, tracker.getPitch(), 0);
        // The octave above, sent from 600 to 1065 ms, is held back.
        for (int i = 0; i < 6; i++)
            tracker.addSample(new PitchSample(220, 0.99f, -10, 600 + i * 93));
        assertEquals(110, tracker.getPitch(), 0);
        // At 2000 ms, more than 1.5 s after the last 110 Hz sample at 465 ms, the tracker takes
        // 220 Hz.
        tracker.addSample(new PitchSample(220, 0.99f, -10, 2000));
        assertEquals(220, tracker.getPitch(), 0);

        tracker = new WindowedPitchTracker();
        for (int i = 0; i < 6; i++)
            tracker.addSample(new PitchSample(110, 0.9f, -10, i * 93));
        // 147 Hz is not an octave of 110, so the tracker takes it at once.
        tracker.addSample(new PitchSample(147, 0.95f, -5, 558));
        assertEquals(147, tracker.getPitch(), 0);
        // This 110 Hz sample is weighed against 147, not the earlier 110 Hz samples, so the pitch
        // stays 147.
        tracker.addSample(new PitchSample(110, 0.92f, -7, 651));
        assertEquals(147, tracker.getPitch(), 0);
    }

    /**
     * The strings panel shows at most six strings and marks the one the frequency falls in.
     */
    @Test
    public void stringsPanelShowsSixStringsAtMost() {
        View[] areas = new View[6];
        TextView[] labels = new TextView[6];
        for (int i = 0; i < 6; i++) {
            areas[i] = new View(app);
            labels[i] = new TextView(app);
        }
        // Only six areas and labels are given for a seven-string instrument loaded from inline
        // JSON; the labels start at B1, its first note.
        GuitarStringsController strings = new GuitarStringsController(new ImageView(app), areas, labels);
        Instrument sevenStrings = Instrument.load(new ByteArrayInputStream(
                "[{\"name\": \"Guitar, 7 strings\", \"notes\": [\"B1\", \"E2\", \"A2\", \"D3\", \"G3\", \"B3\", \"E4\"]}]"
                        .getBytes())).get(0);
        strings.update(sevenStrings, Note.NoteNaming.AMERICAN);
        // 82.4 Hz falls on E2, so the second label turns active and the first stays inactive.
        strings.onFrequencyChanged(82.4);
        assertEquals("B1 E2", labels[0].getText() + " " + labels[1].getText());
        assertEquals(app.getColor(ColorIds.activeColor), labels[1].getCurrentTextColor());
        assertEquals(app.getColor(ColorIds.inactiveColor), labels[0].getCurrentTextColor());
    }

    /**
     * Error messages come from the app's resources, which the application context gives.
     */
    @Test
    public void errorMessagesComeFromResources() {
        // Each message comes from resources: 4 is below the 5-sample minimum, 105 is above 104,
        // "E" alone is not accepted as a note name, and 128 is above 127.
        assertEquals("The pitch window needs at least 5 samples",
                assertThrows(IllegalArgumentException.class, () -> new WindowedPitchTracker(4)).getMessage());
        assertEquals("The MIDI note must lie between 21 and 104",
                assertThrows(IllegalArgumentException.class, () -> Note.createNoteFromMidiId(105)).getMessage());
        assertEquals("Not a note name: E",
                assertThrows(IllegalArgumentException.class, () -> Note.createFromString("E")).getMessage());
        assertEquals("Not a valid MIDI note: 128 (0 to 127)",
                assertThrows(IllegalArgumentException.class, () -> PitchUtils.noteToFrequency(128)).getMessage());
    }

    /**
     * A tap is a down event and then an up event at the same x, at y 50, the middle of the 100 px
     * high strip.
     */
    private static void tap(NotesListView strip, float x) {
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
    }
}
