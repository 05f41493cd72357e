package pitch;

import audio.AudioEvent;

/**
 * Receives the pitch estimate of each analysed buffer.
 */
public interface PitchSampleListener {

    void onPitchSample(PitchSample sample, AudioEvent audioEvent);
}
