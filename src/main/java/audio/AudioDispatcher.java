package audio;

import android.media.AudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the microphone in buffers of bufferSize samples, each overlapping the one before by
 * overlap samples, and hands each to the processors until stop() is called. Runs on a thread of
 * its own; that thread releases the recorder when it ends.
 */
public class AudioDispatcher implements Runnable {
    private final AudioRecord recorder;
    private final int sampleRate;
    private final int overlap;
    private final float[] buffer;
    private final short[] readBuffer;
    private final List<AudioProcessor> processors = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    AudioDispatcher(AudioRecord recorder, int sampleRate, int bufferSize, int overlap) {
        this.recorder = recorder;
        this.sampleRate = sampleRate;
        this.overlap = overlap;
        buffer = new float[bufferSize];
        readBuffer = new short[bufferSize];
    }

    public void addAudioProcessor(AudioProcessor processor) {
        processors.add(processor);
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        try {
            long startSample = 0;
            // The first buffer is read whole; later ones keep the last overlap samples and read
            // only the rest.
            int kept = 0;
            while (!stopped && fill(kept)) {
                AudioEvent event = new AudioEvent(buffer.clone(), sampleRate, startSample);
                for (AudioProcessor processor : processors)
                    processor.process(event);

                System.arraycopy(buffer, buffer.length - overlap, buffer, 0, overlap);
                startSample += buffer.length - overlap;
                kept = overlap;
            }
        } finally {
            recorder.stop();
            recorder.release();
        }
    }

    /**
     * Reads samples into the buffer from offset to its end; false when reading fails or stop()
     * was called.
     */
    private boolean fill(int offset) {
        while (offset < buffer.length) {
            int read = recorder.read(readBuffer, 0, buffer.length - offset);
            if (read <= 0 || stopped)
                return false;

            for (int i = 0; i < read; i++)
                buffer[offset + i] = readBuffer[i] / 32768f;
            offset += read;
        }
        return true;
    }
}
