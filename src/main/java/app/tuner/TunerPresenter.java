package app.tuner;

import audio.PitchDetector;

import pl.weldevo.guitarstuner.serialized.ConcertPitch;
import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Note;
import pl.weldevo.guitarstuner.serialized.Temperament;
import app.tuner.TunerManager.TunerMode;

/**
 * Presenter responsible for mediating between:
 * - the tone output (PitchDetector)
 * - the audio playback subsystem (SoundPlayer)
 * - tuner modes (AUTO, MANUAL, PLAY)
 * <p>
 * It decides when to play sounds,
 * depending on the selected tuner mode.
 */
public class TunerPresenter implements TunerControl {

    /**
     * Currently selected tuning mode.
     */
    private TunerMode mode;

    /**
     * Currently selected instrument.
     * Defines available notes and playback behavior.
     */
    private Instrument instrument;

    /**
     * Note currently used as tuning target.
     * Set externally by TunerManager.
     */
    private Note targetNote;

    /**
     * Tone output used to play the target frequency.
     */
    private PitchDetector tonePlayer;

    /**
     * Active sound player responsible for playing tuning tones.
     */
    private SoundPlayer player;

    /**
     * Creates the presenter with initial instrument and default mode.
     */
    public TunerPresenter(PitchDetector tonePlayer, SoundPlayer player, Instrument instrument) {
        this.instrument = instrument;
        this.tonePlayer = tonePlayer;
        this.player = player;
        this.mode = TunerMode.AUTO;
        // The initial target is the instrument's first note.
        this.targetNote = instrument.getNote(0);
    }

    // ------------------------------------------------------------------
    // MODE HANDLING
    // ------------------------------------------------------------------

    /**
     * Applies given tuner mode and adjusts tone and sound behavior.
     */
    private void applyMode(TunerMode newMode) {
        // Always stop playback when leaving PLAY mode
        if (this.mode == TunerMode.PLAY)
            stopPlayback();

        this.mode = newMode;

        switch (newMode) {

            case AUTO:
                // AUTO and MANUAL configure both outputs identically in this class.
                tonePlayer.setEnabled(false);
                player.setEnabled(false);
                break;

            case MANUAL:
                tonePlayer.setEnabled(false);
                player.setEnabled(false);
                break;

            case PLAY:
                tonePlayer.setEnabled(true);
                // Both are enabled before playing so a player that repeats while enabled starts
                // its repeat.
                player.setEnabled(true);
                // Immediately play the currently selected target note
                updateSound(targetNote);
                break;
        }
    }

    // ------------------------------------------------------------------
    // SOUND UPDATE
    // ------------------------------------------------------------------

    /**
     * Plays the target note from instrument sounds if available,
     * otherwise outputs the given note's frequency as a tone.
     */
    private void updateSound(Note note) {

        // The sample is looked up from targetNote, not note; note only supplies the fallback tone.
        // A played sample or null note silences the tone.
        if (playInstrumentNote() || note == null) {
            tonePlayer.stop();
            return;
        }

        double frequency = note.getShiftedFrequencyInHz();

        // Keeps any sample from sounding under the tone.
        player.stop();

        // A running tone is retuned instead of restarted.
        if (!tonePlayer.isPlaying()) {
            tonePlayer.play(frequency);
        } else {
            tonePlayer.setFrequency(frequency);
        }
    }

    /**
     * Stops sound playback and the tone output.
     */
    private void stopPlayback() {
        player.stop();
        tonePlayer.stop();
    }

    /**
     * Plays instrument note if it exists in current instrument range.
     *
     * @return true if note was playable
     */
    private boolean playInstrumentNote() {
        int noteIndex = instrument.findNoteIndex(targetNote);
        if (noteIndex != Instrument.INVALID_INDEX) {
            return player.play(instrument, noteIndex);
        }

        player.stop();
        return false;
    }

    // ------------------------------------------------------------------
    // TunerControl IMPLEMENTATION
    // ------------------------------------------------------------------

    /**
     * Called when user selects a MIDI note manually.
     * Always plays sound regardless of current mode.
     */
    @Override
    public void selectMidiNote(int midiNoteNumber) {
        // If targetNote is in the instrument, its sample plays and this MIDI note is not used.
        updateSound(Note.createNoteFromMidiId(midiNoteNumber));
    }

    /**
     * Plays note by instrument index.
     */
    @Override
    public void selectNoteIndex(int position) {
        stopPlayback();
        // Plays the sample at position directly, without changing targetNote or checking mode.
        player.play(instrument, position);
    }

    /**
     * Sets new target note reference.
     * If in PLAY mode -> plays it immediately.
     */
    @Override
    public void setTargetNote(Note note) {
        this.targetNote = note;
        if (this.mode == TunerMode.PLAY) {
            updateSound(note);
        }
    }

    /**
     * Changes current tuner mode.
     */
    @Override
    public void setMode(TunerMode mode) {
        // Repeating the current mode does nothing, so PLAY is not stopped and restarted.
        if (this.mode != mode)
            applyMode(mode);
    }

    // ------------------------------------------------------------------
    // TUNING LISTENER
    // ------------------------------------------------------------------

    @Override
    public void onTemperamentChanged(Temperament temperament) {
    }

    @Override
    public void onConcertPitchChanged(ConcertPitch concertPitch) {
    }

    /**
     * Called when user changes instrument in tuner settings.
     */
    @Override
    public void onInstrumentChanged(Instrument instrument) {
        this.instrument = instrument;
        // The player reloads its sounds; targetNote is left unchanged here.
        player.onInstrumentChanged(instrument);
    }

    // ------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------

    public void onPause() {
        // Mode is kept, so onResume can restart PLAY output.
        stopPlayback();
    }

    public void onResume() {
        if (mode == TunerMode.PLAY)
            updateSound(targetNote);
    }
}
