package pl.weldevo.guitarstuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.tuner.TunerManager;

@RunWith(RobolectricTestRunner.class)
public class MicrophoneTuningTest extends TunerTestSupport {

    /**
     * Job 3: a tone at the microphone sets the target to the nearest note, which the gauge, the
     * string labels and the notes strip show; a slightly sharp tone keeps it.
     */
    @Test
    public void heardToneSetsTargetNote() throws Exception {
        Tone tone = new Tone(0);
        TunerActivity tuner = startListeningTo(tone).get();
        TunerManager manager = TunerManager.getInstance();

        tone.play(110);
        waitFor(() -> manager.getTargetNote().getMidiNoteNumber() == 45);
        GraphView graph = tuner.findViewById(ViewIds.graphView);
        TextCanvas gauge = new TextCanvas();
        graph.onDrawCanvas(gauge);
        assertTrue(gauge.texts.toString(), gauge.texts.contains("110.00 Hz"));
        assertTrue(gauge.texts.contains("A2"));
        assertTrue(gauge.texts.contains("106.87"));
        assertTrue(gauge.texts.contains("113.22"));
        TextView aString = tuner.findViewById(ViewIds.guitarString2Text);
        assertEquals(tuner.getColor(ColorIds.activeColor), aString.getCurrentTextColor());
        TextCanvas strip = new TextCanvas();
        ((NotesListView) tuner.findViewById(ViewIds.notesList)).onDrawCanvas(strip);
        assertEquals("A2", strip.texts.get(2));

        tone.play(196);
        waitFor(() -> manager.getTargetNote().getMidiNoteNumber() == 55);

        tone.play(110);
        waitFor(() -> manager.getTargetNote().getMidiNoteNumber() == 45);
        tone.play(110 * Math.pow(2, 10 / 1200.0));
        waitFor(() -> graph.targetAngle > Math.PI / 2 + 0.05);
        assertEquals(45, manager.getTargetNote().getMidiNoteNumber());
    }

    /**
     * Job 4: in MANUAL (here reached from PLAY) the string buttons, the arrows and a tap on the
     * notes strip choose the target, which stays while another note is heard; the right arrow
     * wraps from 104 to 21.
     */
    @Test
    public void manualTargetIsChosenAndKept() throws Exception {
        Tone tone = new Tone(0);
        TunerActivity tuner = startListeningTo(tone).get();
        TunerManager manager = TunerManager.getInstance();
        tuner.findViewById(ViewIds.playModeButton).performClick();
        tuner.findViewById(ViewIds.manualModeButton).performClick();

        tuner.findViewById(ViewIds.guitarString5Area).performClick();
        assertEquals(59, manager.getTargetNote().getMidiNoteNumber());
        tuner.findViewById(ViewIds.rightArrow).performClick();
        tuner.findViewById(ViewIds.rightArrow).performClick();
        tuner.findViewById(ViewIds.leftArrow).performClick();
        assertEquals(60, manager.getTargetNote().getMidiNoteNumber());
        // The strip shows five columns centred on 60; the last one is 62.
        View strip = tuner.findViewById(ViewIds.notesList);
        float x = strip.getWidth() * 0.9f;
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(62, manager.getTargetNote().getMidiNoteNumber());

        tone.play(110);
        GraphView graph = tuner.findViewById(ViewIds.graphView);
        waitFor(() -> graph.targetAngle < 0.6);
        assertEquals(62, manager.getTargetNote().getMidiNoteNumber());

        while (manager.getTargetNote().getMidiNoteNumber() < 104)
            tuner.findViewById(ViewIds.rightArrow).performClick();
        tuner.findViewById(ViewIds.rightArrow).performClick();
        assertEquals(21, manager.getTargetNote().getMidiNoteNumber());
    }

    /**
     * Job 10: leaving the tuner stops the recording thread; coming back starts it again.
     */
    @Test
    public void leavingStopsListeningAndReturningResumesIt() throws Exception {
        Tone tone = new Tone(0);
        ActivityController<TunerActivity> controller = startListeningTo(tone);
        assertTrue(isListening());

        controller.pause().stop();
        waitFor(() -> !isListening());

        controller.restart().resume();
        assertTrue(isListening());
        tone.play(110);
        waitFor(() -> TunerManager.getInstance().getTargetNote().getMidiNoteNumber() == 45);
    }

    /**
     * When the microphone cannot start, a snackbar says so and the AUTO icon stays off.
     */
    @Test
    @Config(shadows = BrokenMicrophone.class)
    public void microphoneThatCannotStartIsReported() {
        grantMicrophone();
        TunerActivity tuner = startFromLauncher().get();

        assertTrue(snackbarTexts(tuner).contains(tuner.getString(StringIds.audioResourceFail)));
        assertEquals(DrawableIds.modeAutoOffIcon, drawableId(tuner, ViewIds.autoModeButton));
        assertFalse(isListening());
    }

    /**
     * A microphone that is set up but refuses to start recording.
     */
    @Implements(AudioRecord.class)
    public static class BrokenMicrophone {
        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.ERROR;
        }
    }
}
