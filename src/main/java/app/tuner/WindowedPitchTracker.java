/*
 * Smooths a stream of pitch samples into one stable estimate. addSample drops weak or sub-20 Hz
 * samples and keeps the rest in a sliding window of at most windowSize entries (default 6, minimum
 * 5). updateEstimate then takes the strongest sample while the window is small, treats a sudden
 * note change as a jump that rebuilds the window, and otherwise lets a new sample replace the
 * estimate only when it falls within 50 cents of the strongest or most confident sample and is not
 * a harmonic of the estimate. getPitch returns the estimate's frequency.
 */
package app.tuner;

import java.util.ArrayList;
import java.util.Collections;

import pitch.PitchSample;
import pl.weldevo.guitarstuner.AppContextHolder;
import pl.weldevo.guitarstuner.StringIds;
import util.audio.PitchUtils;

/**
 * Maintains a sliding window of recent pitch samples
 * and selects a stable pitch estimation decision.
 */
public class WindowedPitchTracker implements PitchTracker {

	public WindowedPitchTracker() {
        this(6);
    }

    /**
     * @param windowSize number of recent samples used for estimation
     */
    public WindowedPitchTracker(int windowSize) {

        // Sizes of 5 or more make windowSize / 2 at least 2, so once the cold-start branch ends
        // the window holds a previous sample for window.get(size - 2).
        if (windowSize < 5) {
            throw new IllegalArgumentException(
                    AppContextHolder.getContext().getString(
                            StringIds.windowSizeTooSmall
                    )
            );
        }

        this.windowSize = windowSize;
        this.samplePitchEstimate = new PitchSample();
        this.window = new ArrayList<>();
    }

    @Override
    public void addSample(PitchSample sample) {

        // The window keeps the tracker's own clone rather than the caller's object.
        sample = sample.clone();

        // Ignore weak samples and frequencies below 20 Hz
        if (!(sample.getStrength() > SILENCE_THRESHOLD) || !(sample.getFrequency() >= 20)) {
            // The negated comparisons also reject NaN strength or frequency, since every
            // comparison with NaN is false.
            return;
        }

        // When full, the new sample is appended and the oldest removed, so the window keeps
        // windowSize entries with the newest last.
        if (window.size() == windowSize) {
            window.add(sample);
            window.remove(0);
        } else {
            window.add(sample);
        }

        updateEstimate(sample);

        sampleCount++;
    }

    @Override
    public float getPitch() {
        return samplePitchEstimate.getFrequency();
    }

    @Override
    public void reset() {
        sampleCount = 0;
        clearWindow();
    }

    // ------------------------------------------------------------------
    // INTERNAL ESTIMATION LOGIC
    // ------------------------------------------------------------------

    private void updateEstimate(PitchSample newSample) {

        int size = window.size();

        if (size <= 0) {
            return; // empty
        }

        // Cold start
        if (size < windowSize / 2) {
            // With windowSize 6, windows of 1 or 2 samples just take the strongest sample.
            samplePitchEstimate = strongestSample(window).clone();
            return;
        }

        // The new sample is last, so this is the one accepted just before it.
        PitchSample prevSample =
                window.get(size - 2);

        // Handle sudden jumps
        if (isUnstable(newSample, prevSample)) {
            rebuildWindow(newSample, prevSample);
            return;
        }

        PitchSample maxConf =
                mostConfidentSample(window);

        PitchSample maxStrength =
                strongestSample(window);

        if (isSameNote(newSample, maxConf)
                && isSameNote(newSample, maxStrength)) {

            // When both leaders agree with the new sample, the new sample wins unless the
            // strongest sample is stronger.
            selectCloser(newSample, maxStrength, 0);

        } else {

            considerCandidates(maxConf, maxStrength, newSample);
        }
    }

    private boolean isUnstable(
            PitchSample newSample,
            PitchSample prevSample) {

        boolean sameNote =
                isSameNote(newSample, samplePitchEstimate);

        // A different note arriving more than 1500 timestamp units after the estimate's sample
        // counts as a jump whatever its confidence.
        if (newSample.getTimestamp() - samplePitchEstimate.getTimestamp()
                > MAX_HARMONIC_TOLERANCE_MS
                && !sameNote) {
            return true;
        }

        // Otherwise a jump also needs confidence more than 2 above the previous sample, plus a
        // different note from the estimate.
        if (!isMoreConfident(newSample, prevSample, 2)) {
            return false;
        }

        if (sameNote) {
            return false;
        }

        // A stronger harmonic of the current estimate is not treated as a jump
        return !(isHarmonicOf(
                newSample.getFrequency(), samplePitchEstimate.getFrequency())
                && newSample.getStrength()
                > samplePitchEstimate.getStrength() + HARMONIC_STRENGTH_MARGIN);
    }

    private void considerCandidates(
            PitchSample conf,
            PitchSample strength,
            PitchSample newSample) {

        // The strongest sample is checked first, and the most confident one only if the strongest
        // is a different note; if neither matches, the estimate stays.
        if (isSameNote(newSample, strength)) {
            selectCloser(newSample, strength, STRENGTH_MARGIN);
        } else if (isSameNote(newSample, conf)) {
            selectCloser(newSample, conf, STRENGTH_MARGIN);
        }
    }

    private void selectCloser(
            PitchSample candidate,
            PitchSample other,
            float margin) {

        // The candidate gets a head start of margin; for example, 0.60 + 0.05 beats 0.63, so the
        // candidate is chosen.
        PitchSample chosen =
                (candidate.getStrength() + margin > other.getStrength()) ? candidate : other;

        // A choice that is a harmonic of the current estimate is dropped and the estimate kept,
        // which stops octave and fifth jumps.
        if (!isHarmonicOf(
                chosen.getFrequency(), samplePitchEstimate.getFrequency())) {

            samplePitchEstimate = chosen;
        }
    }

    private boolean isMoreConfident(
            PitchSample first,
            PitchSample second,
            float margin) {

        return first.getConfidence() > second.getConfidence() + margin;
    }

    private static boolean isHarmonicOf(float value, float reference) {

        // Bands around 2x, 3x, 1/2 and roughly 1/3 of the reference; for 110 Hz they are 198–242,
        // 297–363, 49.5–60.5 and 33.55–41.25 Hz. A value equal to the reference is not a harmonic.
        return (1.8f * reference < value &&
                value < 2.2f * reference)
                || (2.7f * reference < value &&
                value < 3.3f * reference)
                || (0.45f * reference < value &&
                value < 0.55f * reference)
                || (0.305f * reference < value &&
                value < reference * 0.375f);
    }

    static boolean isSameNote(PitchSample first, PitchSample second) {

        double centsA =
                PitchUtils.frequencyToCents(first.getFrequency());

        double centsB =
                PitchUtils.frequencyToCents(second.getFrequency());

        // Under 50 cents means under half a semitone; 440 and 452 Hz, about 47 cents apart, count
        // as the same note.
        return Math.abs(centsA - centsB) < 50;
    }

    private static PitchSample strongestSample(
            final ArrayList<PitchSample> samples) {

        ArrayList<PitchSample> copy =
                (ArrayList<PitchSample>) samples.clone();

        // Sorts a copy so the window's time order is kept; the sort is stable, so among equal
        // strengths the later sample wins. An empty list would throw, and both callers pass a
        // non-empty window.
        Collections.sort(copy, (first, second) ->
                Float.compare(first.getStrength(), second.getStrength()));

        return lastSample(copy);
    }

    static PitchSample mostConfidentSample(
            final ArrayList<PitchSample> samples) {

        ArrayList<PitchSample> copy =
                (ArrayList<PitchSample>) samples.clone();

        if (copy.size() > 0) {
            Collections.sort(copy, (first, second) ->
                    Double.compare(first.getConfidence(), second.getConfidence()));

            return lastSample(copy);
        }

        // An empty list yields a fresh sample instead of an exception.
        return new PitchSample();
    }

    private static PitchSample lastSample(
            ArrayList<PitchSample> samples) {

        return samples.get(samples.size() - 1);
    }

    // ------------------------------------------------------------------
    // WINDOW MANAGEMENT
    // ------------------------------------------------------------------

    private void clearWindow() {
        window.clear();
    }

    private void rebuildWindow(
            PitchSample newSample,
            PitchSample prevSample) {

        window.clear();

        // The old estimate competes with a 0.05 strength penalty; for example, an estimate of 0.70
        // drops to 0.65, so a new sample of 0.68 takes over.
        samplePitchEstimate.setStrength(samplePitchEstimate.getStrength() - FREQ_PENALTY);

        window.add(samplePitchEstimate.clone());
        window.add(prevSample);
        window.add(newSample);

        // The rebuilt window has three samples, which with windowSize 6 is already past the
        // cold-start branch.
        samplePitchEstimate =
                strongestSample(window);
    }

    private int windowSize;
    private int sampleCount = 0;

    private ArrayList<PitchSample> window;

    private PitchSample samplePitchEstimate;
    private static final float SILENCE_THRESHOLD = 0.1f;

    private static final float STRENGTH_MARGIN = 0.05f;
    /**
     * Compared with the difference of sample timestamps in isUnstable.
     */
    private static final float MAX_HARMONIC_TOLERANCE_MS = 1500.0f;
    private static final float FREQ_PENALTY = 0.05f;
    private static final float HARMONIC_STRENGTH_MARGIN = 0.05f;
}
