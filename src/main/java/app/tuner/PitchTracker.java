package app.tuner;

import pitch.PitchSample;

/**
 * Abstraction over pitch smoothing/estimation.
 */
public interface PitchTracker {

    /**
     * Feed a new pitch sample into the tracker.
     */
    void addSample(PitchSample sample);

    /**
     * Returns current estimated pitch in Hz.
     */
    float getPitch();

    /**
     * Clears all internal state.
     */
    void reset();
}
