package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The tuner's tone output: a continuous sine at the target frequency, written to an AudioTrack by
 * a thread of its own while playing. Plays only while enabled.
 */
public class PitchDetector {
    private static final int SAMPLE_RATE = 44100;

    private boolean enabled;
    private volatile boolean playing;
    private volatile double frequency;
    private volatile Thread toneThread;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled)
            stop();
    }

    public void play(double hz) {
        stop();
        if (!enabled)
            return;

        frequency = hz;
        playing = true;
        toneThread = new Thread(this::writeTone, "Tone output");
        toneThread.start();
    }

    /**
     * Retunes a running tone without restarting it.
     */
    public void setFrequency(double hz) {
        frequency = hz;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
        toneThread = null;
    }

    private void writeTone() {
        int bufferSize = AudioTrack.getMinBufferSize(
                SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
        track.play();

        // 16-bit little-endian samples; the phase carries over between buffers, so a new
        // frequency joins without a click.
        byte[] bytes = new byte[bufferSize];
        double phase = 0;
        Thread self = Thread.currentThread();
        while (playing && toneThread == self) {
            double step = 2 * Math.PI * frequency / SAMPLE_RATE;
            for (int i = 0; i + 1 < bytes.length; i += 2) {
                short sample = (short) (Math.sin(phase) * Short.MAX_VALUE / 2);
                bytes[i] = (byte) sample;
                bytes[i + 1] = (byte) (sample >> 8);
                phase = (phase + step) % (2 * Math.PI);
            }
            track.write(bytes, 0, bytes.length);
        }

        track.stop();
        track.release();
    }
}
