package app.tuner;

import pl.weldevo.guitarstuner.serialized.Note;

/**
 * Callback interface notified when the detected frequency changes.
 */
public interface FrequencyListener {

    /**
     * Called whenever the target note changes.
     *
     * @param minFrequency lower frequency bound of the note
     * @param frequency    target note frequency
     * @param maxFrequency upper frequency bound of the note
     * @param noteName     display name of the note
     * @param targetNote   the target note instance
     */
    void onTargetNoteChanged(
            double minFrequency,
            double frequency,
            double maxFrequency,
            String noteName,
            Note targetNote);

    /**
     * Called whenever the detected frequency changes.
     *
     * @param frequency detected frequency in Hz
     */
    void onFrequencyChanged(double frequency);
}
