package app.tuner;

import pl.weldevo.guitarstuner.serialized.ConcertPitch;
import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Temperament;

/**
 * Callback interface notified when tuning-related settings change.
 */
public interface TuningListener {

    /**
     * Called when the selected instrument changes.
     *
     * @param instrument new instrument
     */
    void onInstrumentChanged(Instrument instrument);

    /**
     * Called when temperament is changed.
     *
     * @param temperament new temperament
     */
    void onTemperamentChanged(Temperament temperament);

    /**
     * Called when concert pitch is changed.
     *
     * @param concertPitch new concert pitch
     */
    void onConcertPitchChanged(ConcertPitch concertPitch);
}
