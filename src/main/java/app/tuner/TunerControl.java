/*
 * Contract through which TunerManager hands target note, note index, mode, instrument and
 * pause/resume events to its controller; TunerPresenter implements it to drive playback.
 */
package app.tuner;

import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Note;

/**
 * Controls tuner state and interactions.
 * Extends tuning + note click listeners.
 */
public interface TunerControl extends TuningListener, NoteClickListener {

    void selectNoteIndex(int index);
    void setTargetNote(Note note);
    void setMode(TunerManager.TunerMode mode);

    @Override
    void onInstrumentChanged(Instrument instrument);

    @Override
    void selectMidiNote(int midi);

    void onPause();
    void onResume();
}
