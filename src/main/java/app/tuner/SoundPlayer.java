package app.tuner;

import pl.weldevo.guitarstuner.serialized.Instrument;

/**
 * Abstraction for instrument sound playback.
 */
public interface SoundPlayer {

    /**
     * Enables or disables repeated playback.
     */
    void setEnabled(boolean enable);

    /**
     * Called when the instrument changes.
     */
    void onInstrumentChanged(Instrument instrument);

    /**
     * Starts playing a note for the given instrument and note index.
     *
     * @param instrument selected instrument
     * @param noteIndex  zero-based note position in instrument
     * @return true if playback started successfully, false otherwise
     */
    boolean play(Instrument instrument, int noteIndex);

    /**
     * Stops current playback immediately.
     */
    void stop();
}
