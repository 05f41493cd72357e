package pl.weldevo.guitarstuner.serialized;

/**
 * The tuning reference: A4 = 440 Hz moved by a shift in cents. Frequency and cents are one setting
 * seen two ways, cents = 1200 * log2(frequency / 440). Only the shift is saved.
 */
public class ConcertPitch {
    private static final double REFERENCE_FREQUENCY = 440.0;

    private double shiftInCents;
    /**
     * Transient, so Gson neither writes nor restores it.
     */
    private transient Runnable dataChangedListener;

    public double getFrequency() {
        return REFERENCE_FREQUENCY * Math.pow(2, shiftInCents / 1200.0);
    }

    public double getShiftInCents() {
        return shiftInCents;
    }

    public void shiftByCents(double cents) {
        setShiftInCents(shiftInCents + cents);
    }

    public void shiftByHz(double hz) {
        // For example, 440 Hz + 3 Hz gives 1200 * log2(443 / 440), about 11.8 cents.
        setShiftInCents(1200.0 * Math.log((getFrequency() + hz) / REFERENCE_FREQUENCY) / Math.log(2));
    }

    public void applyConcertPitchOnNote(Note note) {
        note.setConcertShiftInCents(shiftInCents);
    }

    public void setDataChangedListener(Runnable dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    private void setShiftInCents(double shiftInCents) {
        this.shiftInCents = shiftInCents;
        if (dataChangedListener != null)
            dataChangedListener.run();
    }
}
