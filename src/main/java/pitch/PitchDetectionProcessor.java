package pitch;

import audio.AudioEvent;
import audio.AudioProcessor;
import be.tarsos.dsp.pitch.Yin;
import be.tarsos.dsp.pitch.PitchDetectionResult;

/**
 * Estimates each buffer's pitch with YIN and reports it as a PitchSample. TarsosDSP's FFT variant
 * (FastYin) misses steady low tones in some buffers, so the plain one is used.
 */
public class PitchDetectionProcessor implements AudioProcessor {
    private final Yin yin;
    private final PitchSampleListener listener;

    public PitchDetectionProcessor(int sampleRate, int bufferSize, float threshold, PitchSampleListener listener) {
        this.yin = new Yin(sampleRate, bufferSize, threshold);
        this.listener = listener;
    }

    @Override
    public void process(AudioEvent audioEvent) {
        float[] samples = audioEvent.getFloatBuffer();
        // An unpitched buffer gives frequency -1 and probability 0, which the tracker ignores.
        PitchDetectionResult result = yin.getPitch(samples);
        PitchSample sample = new PitchSample(
                result.getPitch(),
                result.getProbability(),
                loudnessInDb(samples),
                Math.round(audioEvent.getTimeStamp() * 1000));
        listener.onPitchSample(sample, audioEvent);
    }

    /**
     * Root mean square level in dB below full scale: 0 for a full-scale square wave, about -9 for
     * a half-scale sine.
     */
    private static double loudnessInDb(float[] samples) {
        double sum = 0;
        for (float sample : samples)
            sum += sample * sample;
        return 20 * Math.log10(Math.sqrt(sum / samples.length));
    }
}
