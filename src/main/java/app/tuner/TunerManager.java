/*
 * Turns microphone audio into tuner state and owns one shared instance, created by initialize and
 * fetched by getInstance. startListening runs an audio dispatcher on its own thread, and its pitch
 * processor calls onPitchSample. Each sample goes through the PitchTracker, is filtered for range,
 * size of change and rate, and is posted to the main looper. There, AUTO mode may retarget the
 * note before the frequency reaches the FrequencyListener. Every target change goes through
 * setTargetNote, which applies temperament and concert pitch and then informs the listener and the
 * TunerControl controller; mode moves from OFF to AUTO when listening starts, and PLAY stops the
 * dispatcher.
 */
package app.tuner;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;

import audio.AudioDispatcher;
import audio.AudioDispatcherFactory;
import audio.AudioEvent;
import pitch.PitchDetectionProcessor;
import pitch.PitchSample;
import pitch.PitchSampleListener;
import pl.weldevo.guitarstuner.AppContextHolder;
import pl.weldevo.guitarstuner.StringIds;
import pl.weldevo.guitarstuner.serialized.ConcertPitch;
import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Note;
import pl.weldevo.guitarstuner.serialized.Temperament;

public class TunerManager extends TunerController implements
        PitchSampleListener, TuningListener, NoteClickListener {
    /**
     * Only the first call builds the instance; later calls are ignored along with their arguments.
     * The application context is kept, so the instance does not hold the caller's context.
     */
    public static synchronized void initialize(Context context, PitchTracker tracker, TunerControl controller) {
        if (instance == null) {
            instance = new TunerManager(context.getApplicationContext(), tracker, controller);
        }
    }

    public Note getTargetNote() {
        return targetNote;
    }

    public TunerMode getMode() {
        return mode;
    }

    /**
     * Steps one MIDI number up with wrap-around; for example, target 104 gives 105, which wraps to
     * 21. targetNote must be non-null, which the constructor ensures by starting at MIDI 69.
     */
    public void selectNextNote() {
        setTargetNote(Note.createNoteFromMidiId(normalizeMidi(targetNote.getMidiNoteNumber() + 1)));
    }

    public void selectPreviousNote() {
        setTargetNote(Note.createNoteFromMidiId(normalizeMidi(targetNote.getMidiNoteNumber() - 1)));
    }

    private int normalizeMidi(int midi) {
        return wrapMidiNumber(midi);
    }

    // Wraps MIDI numbers around the 21..104 range
    private int wrapMidiNumber(int midi) {
        // Out-of-range values jump to the opposite end rather than wrapping by remainder: 20
        // becomes 104, and 200 also becomes 21.
        if (midi > 104) {
            midi = 21;
        } else if (midi < 21) {
            midi = 104;
        }
        return midi;
    }

    private boolean isOutsideTargetNote(float frequency) {
        // A missing target counts as outside, so the first detected frequency in AUTO always
        // creates a target.
        return targetNote == null || !targetNote.containsFrequency(frequency);
    }

    public static TunerManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "TunerManager is not initialized. Call initialize(...) first."
            );
        }
        return instance;
    }

    /**
     * Only the dispatcher stops; mode keeps its value, so a later startListening does not reset it
     * to AUTO.
     */
    public void stopListening() {
        stopDispatcher();
    }

    public void setFrequencyListener(FrequencyListener frequencyListener) {
        this.frequencyListener = frequencyListener;
    }

    @Override
    public void selectMidiNote(int midiNoteNumber) {

        // In AUTO the call does nothing at all, and the controller gets no sound request, so
        // detection alone chooses the note.
        if (mode != TunerMode.AUTO) {
            setTargetNote(Note.createNoteFromMidiId(midiNoteNumber));
            controller.selectMidiNote(midiNoteNumber);
        }
    }

    public boolean isActive() {
        return mode != TunerMode.OFF;
    }

    @Override
    public void onPitchSample(PitchSample sample, AudioEvent audioEvent) {

        // Runs on the dispatcher thread; lastPitchTime and lastFrequency are written here, while
        // listeners and targetNote are touched only in the posted task on the main looper.
        pitchTracker.addSample(sample);


        float frequency = pitchTracker.getPitch();

        // Rejected readings leave lastPitchTime and lastFrequency unchanged, so the 40 ms and 0.1
        // Hz checks measure from the last accepted value.
        if (!isValidFrequency(frequency))
            return;

        lastPitchTime = System.currentTimeMillis();
        lastFrequency = frequency;

        handler.post(() -> onFrequencyDetected(frequency));
    }

    public void startListening() throws IllegalStateException {



        // When a dispatcher already runs, nothing changes, including mode. PLAY keeps the
        // microphone off.
        if (dispatcher == null && mode != TunerMode.PLAY) {
            // Any Exception or Error from setup becomes an IllegalStateException with a localized
            // message and no cause; dispatcher stays null and mode unchanged, so a later call
            // tries again.
            try {
                // Empties the tracker's sample window before new audio arrives.
                pitchTracker.reset();
                dispatcher = startDispatcher(
                        12288,
                        8192,
                        0.2f,
                        this
                );
                // Mode becomes AUTO only after the dispatcher has started, and only from OFF: a
                // mode the user chose (MANUAL after PLAY) is kept.
                if (mode == TunerMode.OFF)
                    mode = TunerMode.AUTO;
            } catch (Exception | Error e) {
                throw new IllegalStateException(
                        AppContextHolder.getContext().getString(StringIds.audioStartFailed)
                );
            }
        }
    }

    public void selectNoteByIndex(int position) {
        // An out-of-range position is ignored silently; for example, index 6 on a six-note
        // instrument does nothing.
        if (position >= 0 && position < getSettings()
                .getInstrument().getNoteArrayList().size()) {
            // In AUTO the target stays as detected, but the controller still plays the chosen
            // index and the listener still gets the current target's frequency.
            if (getMode() != TunerMode.AUTO) {
                applyNoteIndex(position);
            }

            controller.selectNoteIndex(position);
            notifyFrequencyChanged((float) targetNote.getShiftedFrequencyInHz());
        }
    }

    public void setMode(TunerMode newMode) {

        // Repeating the current mode is a no-op, so the controller is not told twice.
        if (newMode == mode) return;

        mode = newMode;
        // The controller is updated before the mode-specific work; OFF has no case, so switching
        // to it changes only the field and the controller.
        controller.setMode(newMode);

        switch (newMode) {
            case AUTO:
                // This only republishes the target frequency; it does not start the dispatcher.
                notifyTargetFrequency();
                break;
            case MANUAL:
                // Falls back to the instrument's first note when the current target, for example
                // one found in AUTO, is not one of its notes.
                ensureNoteInInstrument();
                break;
            case PLAY:
                resetToPlayFrequency();
                break;
        }
    }

    /**
     * Changes the note in place, temperament first, then concert pitch; SoundPoolPlayer also calls
     * this to get a playback rate. A null note is skipped.
     */
    public void applyTuningSettings(Note note) {
        if (note != null) {
            getSettings().getTemperament().setTemperamentOnNote(note);
            getSettings().getConcertPitch().applyConcertPitchOnNote(note);
        }
    }

    @Override
    public void onConcertPitchChanged(ConcertPitch concertPitch) {
        if (tuningListener != null) {
            tuningListener.onConcertPitchChanged(concertPitch);
        }
        if (targetNote != null) {
            // Setting the same note again re-tunes it, so its shifted frequency and range bounds
            // follow the new concert pitch and listeners get them.
            setTargetNote(targetNote);
        }
        saveSettings();
    }

    @Override
    public void onInstrumentChanged(Instrument instrument) {

        controller.onInstrumentChanged(instrument);

        if (tuningListener != null) {
            tuningListener.onInstrumentChanged(instrument);
        }
        // The new target is read from the settings' instrument, not from the parameter.
        applyNoteIndex(0);
        saveSettings();
    }

    public void onPause() {
        controller.onPause();
    }

    public void onResume() {
        controller.onResume();
    }

    @Override
    public void onTemperamentChanged(Temperament newTemperament) {
        if (tuningListener != null) {
            tuningListener.onTemperamentChanged(newTemperament);
        }
        saveSettings();
    }

    /**
     * The constructor registers this manager with the base class through super.setTuningListener,
     * and this override stores where those events are forwarded.
     */
    @Override
    public void setTuningListener(TuningListener tuningListener) {
        this.tuningListener = tuningListener;
    }

    private int findSampleRate() {

        int[] candidates = {44100, 48000, 22050, 16000, 11025};

        // getMinBufferSize returns a negative error code for an unsupported configuration, so the
        // first rate with a positive size wins; 44100 is returned even if none pass.
        for (int rate : candidates) {
            int buffer = AudioRecord.getMinBufferSize(
                    rate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            );

            if (buffer > 0) {
                return rate;
            }
        }

        return 44100;
    }

    private static TunerManager instance;

    private AudioDispatcher dispatcher;
    private FrequencyListener frequencyListener;
    private TunerMode mode;
    private TuningListener tuningListener;
    private Note targetNote;
    private long lastPitchTime;
    private float lastFrequency;
    /**
     * Bound to the main looper so detection results reach listeners on the UI thread.
     */
    private final Handler handler;
    private TunerControl controller;
    private final PitchTracker pitchTracker;
    private TunerManager(Context context, PitchTracker pitchTracker, TunerControl controller) {
        super(context);

        // The base class reports tuning events to this manager, which forwards them to
        // tuningListener.
        super.setTuningListener(this);

        this.pitchTracker = pitchTracker;
        // Must be set before setTargetNote below, which calls controller.setTargetNote.
        this.controller = controller;
        mode = TunerMode.OFF;
        lastFrequency = 0;
        handler = new Handler(context.getMainLooper());

        // Starts at MIDI 69; frequencyListener is still null here, so only the controller hears
        // about this target.
        setTargetNote(Note.createNoteFromMidiId(69));
        notifyInstrumentChanged();
    }

    private boolean isValidFrequency(float freq) {
        // For example, with lastFrequency 110.0, a reading of 110.05 Hz fails the 0.1 Hz change
        // test, and any reading within 40 ms of the last accepted one is dropped, allowing at most
        // about 25 updates a second.
        return Note.isInFrequencyRange(freq)
                && isSignificantChange(freq)
                && ((System.currentTimeMillis() - lastPitchTime)
                >= 40L);
    }

    private boolean isSignificantChange(float freq) {
        return Math.abs(freq - lastFrequency)
                > 0.1f;
    }

    private void notifyInstrumentChanged() {
        controller.onInstrumentChanged(getSettings().getInstrument());
        if (tuningListener != null) {
            tuningListener.onInstrumentChanged(getSettings().getInstrument());
        }
    }

    private void setTargetNote(Note newNote) {

        this.targetNote = newNote;

        // Tuning must be applied before the listener reads the note's bounds and shifted
        // frequency.
        applyTuningSettings(targetNote);

        if (frequencyListener != null) {
            frequencyListener.onTargetNoteChanged(
                    targetNote.getMinFrequencyInNoteRange(),
                    targetNote.getShiftedFrequencyInHz(),
                    targetNote.getMaxFrequencyInNoteRange(),
                    targetNote.getFullNoteName(getSettings().getNoteNaming()),
                    targetNote);
            // In PLAY no microphone frequency arrives, so the target's own frequency is sent as
            // the current one.
            if (mode == TunerMode.PLAY) {
                frequencyListener.onFrequencyChanged(
                        targetNote.getShiftedFrequencyInHz());
            }
        }

        // The controller is told of every target change, even when no frequency listener is
        // registered.
        controller.setTargetNote(targetNote);
    }

    private void applyNoteIndex(int index) {
        Note note =
                getSettings().getInstrument().getNote(index);
        // If the instrument yields no note for the index, the previous target is kept.
        if (note != null) {
            setTargetNote(note);
        }
    }

    private void notifyFrequencyChanged(float freq) {
        if (frequencyListener != null) {
            frequencyListener.onFrequencyChanged(freq);
        }
    }

    private void notifyTargetFrequency() {
        if (frequencyListener != null) {
            frequencyListener.onFrequencyChanged((float) targetNote.getShiftedFrequencyInHz());
        }
    }

    private void ensureNoteInInstrument() {
        if (!getSettings().getInstrument().contains(targetNote)) {
            setTargetNote(getSettings().getInstrument().getNote(0));
        }
    }

    private void resetToPlayFrequency() {
        stopDispatcher();
        if (frequencyListener != null) {
            frequencyListener.onFrequencyChanged((float) targetNote.getShiftedFrequencyInHz());
        }
    }

    private void processFrequency(float freq) {

        // Retargets only when the frequency leaves the current note's range, so small drift inside
        // a note keeps the same target; the new note is built against the current concert pitch.
        if (mode == TunerMode.AUTO && isOutsideTargetNote(freq)) {

            setTargetNote(Note.createFromFrequencyInHz(
                    freq,
                    getSettings().getConcertPitch()
            ));
        }

        // The raw detected frequency is forwarded in every mode that has a running dispatcher.
        if (frequencyListener != null) {
            frequencyListener.onFrequencyChanged(freq);
        }
    }

    private void onFrequencyDetected(float freq) {
        processFrequency(freq);
    }

    private AudioDispatcher startDispatcher(
            int audioBufferSize,
            int overlap,
            float threshold,
            PitchSampleListener listener) throws IllegalStateException, IllegalArgumentException, Error {
        int sampleRate = findSampleRate();

        AudioDispatcher dispatcher =
                AudioDispatcherFactory.create(sampleRate, audioBufferSize, overlap);

        PitchDetectionProcessor pitchProcessor =
                new PitchDetectionProcessor(sampleRate, audioBufferSize, threshold, listener);

        // The processor is attached before the thread starts, so it receives the first buffer.
        dispatcher.addAudioProcessor(pitchProcessor);

        new Thread(dispatcher, "Audio Dispatcher").start();

        return dispatcher;
    }

    private void stopDispatcher() {
        if (dispatcher != null) {
            dispatcher.stop();
            // Clearing the field lets startListening create a fresh dispatcher later.
            dispatcher = null;
        }
    }

    public enum TunerMode {
        AUTO,
        MANUAL,
        PLAY,
        OFF
    }
}
