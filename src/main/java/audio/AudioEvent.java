package audio;

/**
 * One buffer of microphone samples (-1 to 1) and where it starts in the recorded stream.
 */
public class AudioEvent {
    private final float[] floatBuffer;
    private final int sampleRate;
    private final long startSample;

    AudioEvent(float[] floatBuffer, int sampleRate, long startSample) {
        this.floatBuffer = floatBuffer;
        this.sampleRate = sampleRate;
        this.startSample = startSample;
    }

    public float[] getFloatBuffer() {
        return floatBuffer;
    }

    /**
     * Start of the buffer in the stream, in seconds since recording started.
     */
    public double getTimeStamp() {
        return startSample / (double) sampleRate;
    }
}
