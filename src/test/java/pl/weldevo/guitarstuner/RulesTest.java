package pl.weldevo.guitarstuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.tuner.WindowedPitchTracker;
import pitch.PitchSample;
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
        NotesListView strip = new NotesListView(app, null);
        strip.layout(0, 0, 500, 100);
        List<Integer> picked = new ArrayList<>();
        strip.setNoteClickedListener(picked::add);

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
        graph.onTargetNoteChanged(100, 110, 120, "A2", null);
        assertEquals(Math.PI / 6, graph.frequencyToAngle(100), 1e-9);
        assertEquals(Math.PI / 2, graph.frequencyToAngle(110), 1e-9);
        assertEquals(5 * Math.PI / 6, graph.frequencyToAngle(120), 1e-9);
        assertEquals(Math.PI / 6, graph.frequencyToAngle(50), 1e-9);
        assertEquals(5 * Math.PI / 6, graph.frequencyToAngle(500), 1e-9);
    }

    /**
     * The pitch tracker ignores weak samples and holds its note against an octave jump until the
     * jump has lasted 1.5 s.
     */
    @Test
    public void trackerIgnoresSilenceAndBriefOctaveJumps() {
        WindowedPitchTracker tracker = new WindowedPitchTracker();
        tracker.addSample(new PitchSample(110, 0.05f, -10, 0));
        assertEquals(0, tracker.getPitch(), 0);

        for (int i = 0; i < 6; i++)
            tracker.addSample(new PitchSample(110, 0.95f, -10, i * 93));
        assertEquals(110, tracker.getPitch(), 0);
        for (int i = 0; i < 6; i++)
            tracker.addSample(new PitchSample(220, 0.99f, -10, 600 + i * 93));
        assertEquals(110, tracker.getPitch(), 0);
        tracker.addSample(new PitchSample(220, 0.99f, -10, 2000));
        assertEquals(220, tracker.getPitch(), 0);
    }

    /**
     * Error messages come from the app's resources, which the application context gives.
     */
    @Test
    public void errorMessagesComeFromResources() {
        assertEquals("The pitch window needs at least 5 samples",
                assertThrows(IllegalArgumentException.class, () -> new WindowedPitchTracker(4)).getMessage());
        assertEquals("The MIDI note must lie between 21 and 104",
                assertThrows(IllegalArgumentException.class, () -> Note.createNoteFromMidiId(105)).getMessage());
        assertEquals("Not a note name: E",
                assertThrows(IllegalArgumentException.class, () -> Note.createFromString("E")).getMessage());
        assertEquals("Not a valid MIDI note: 128 (0 to 127)",
                assertThrows(IllegalArgumentException.class, () -> PitchUtils.noteToFrequency(128)).getMessage());
    }

    private static void tap(NotesListView strip, float x) {
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
    }
}
