package audio;

/**
 * Takes each buffer that an AudioDispatcher reads.
 */
public interface AudioProcessor {

    void process(AudioEvent audioEvent);
}
