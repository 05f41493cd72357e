package pitch;

/**
 * One pitch estimate of a buffer: its frequency in Hz, its strength (YIN's probability, 0 to 1),
 * its confidence (the buffer's loudness in dB) and its timestamp in ms of the recorded stream.
 */
public class PitchSample implements Cloneable {
    private float frequency;
    private float strength;
    private double confidence;
    private long timestamp;

    public PitchSample() {
    }

    public PitchSample(float frequency, float strength, double confidence, long timestamp) {
        this.frequency = frequency;
        this.strength = strength;
        this.confidence = confidence;
        this.timestamp = timestamp;
    }

    public float getFrequency() {
        return frequency;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public double getConfidence() {
        return confidence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public PitchSample clone() {
        try {
            return (PitchSample) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
