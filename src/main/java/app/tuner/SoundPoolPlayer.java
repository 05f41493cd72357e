package app.tuner;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;

import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Note;

/**
 * Plays instrument notes using SoundPool.
 * Responsible for:
 * - loading all instrument sounds into SoundPool at once;
 * - applying tuning settings (tempered pitch, frequency -> playback rate);
 * - replaying the current note every 3 seconds when enabled.
 */
public class SoundPoolPlayer extends BaseSoundPlayer {



    private boolean loaded;
    private int loadedCount;
    private long lastPlayTime;
    private int streamId;



    private SoundPool soundPool;
    private int[] soundIds;


    private Handler handler;
    private Runnable repeatRunnable;
    private TunerManager tunerManager;


    private MediaPlayer.OnCompletionListener completionListener;


    private int noteIndex;


    public SoundPoolPlayer(Context context) {
        super(context);
    }

    /**
     * Listener invoked when a single sound is fully loaded into SoundPool.
     * When all sounds are loaded, sets loaded = true.
     */
    private void onSoundLoaded(int total, SoundPool pool, int sampleId, int status) {
        // Every completion callback is counted whatever its status; loaded becomes true once total
        // callbacks have arrived.
        if (++loadedCount >= total) {
            loaded = true;
        }
    }

    /**
     * Executed 3 seconds after playback starts; replays the current note while enabled.
     */
    private void onRepeatTick() {
        // Replays only while enabled and at least 3000 ms after the previous repeat; lastPlayTime
        // changes only here.
        if (enabled && System.currentTimeMillis() - lastPlayTime >= 3000) {
            lastPlayTime = System.currentTimeMillis();
            // No MediaPlayer exists here, so listeners receive null and must not use the argument.
            if (completionListener != null)
                completionListener.onCompletion(null);
            // play() stops, restarts and reschedules, so the loop continues until playback is
            // disabled or stopped.
            replay();
        }
    }

    /**
     * Replays current note (same as play()).
     */
    private void replay() {
        play(instrument, noteIndex);
    }

    /**
     * Loads every sound for given instrument into SoundPool.
     */

    private void loadSounds(Instrument instrument) {
        // The old pool is released first so sounds of the previous instrument never stay loaded.
        releaseSounds();
        loadedCount = 0;
        loaded = false;

        int count = instrument.getNoteArrayList().size();
        soundIds = new int[count];

        // Up to 10 simultaneous streams on the music stream; the quality argument is 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        for (int i = 0; i < count; i++) {
            int resId = getSoundResourceId(instrument, i);
            // Sound IDs are stored at the note's own index so play() can look them up by
            // noteIndex. A missing sound (resId 0) is not loaded: it keeps ID 0 and counts as
            // loaded, so play() falls back to the tone for that note.
            if (resId == 0) {
                loadedCount++;
                continue;
            }
            int soundId = soundPool.load(context, resId, 1);
            soundIds[i] = soundId;

            // Loading is asynchronous; play() returns false until count completions have arrived.
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> onSoundLoaded(count, pool, sampleId, status));
        }
    }




    /**
     * Cancels scheduled repeat task and clears callbacks.
     */
    private void cancelRepeat() {
        if (handler != null)
            handler.removeCallbacks(repeatRunnable);
    }

    /**
     * Releases SoundPool and its resources.
     */
    private void releaseSounds() {
        // Both fields are null afterwards, so play() returns false until loadSounds runs again.
        if (soundPool != null && soundIds != null) {
            for (int id : soundIds)
                soundPool.unload(id);
            soundPool.release();
            soundPool = null;
            soundIds = null;
        }
    }

    // ---------------- PUBLIC API ----------------

    /**
     * Plays the note at given index with tuning applied from TunerManager.
     * Automatically loops while enabled == true.
     */
    @Override
    public boolean play(Instrument instrument, int noteIndex) {
        // Stopping first cancels the previous stream and pending repeat even when this call then
        // returns false.
        stop();
        // Stored before the checks so a later replay() uses this index.
        this.noteIndex = noteIndex;

        // Until setTunerManager is called, play always returns false.
        if (soundPool == null || !loaded || tunerManager == null || soundIds[noteIndex] == 0) return false;

        Note note = instrument.getNote(noteIndex);

        // Temperament and concert pitch are applied before the shifted frequency is read.
        tunerManager.applyTuningSettings(note);


        double current = note.getShiftedFrequencyInHz();
        double base = note.getBaseFrequencyInHz();
        // Rate is shifted over base: 442 Hz over 440 Hz gives about 1.0045, slightly sharp.
        // SoundPool accepts rates from 0.5 to 2.0.
        float rate = (float) (current / base);

        streamId = soundPool.play(soundIds[noteIndex], 1f, 1f, 0, 0, rate);


        // Only an enabled player schedules the next repeat.
        if (enabled)
            scheduleRepeat();

        return true;
    }

    /**
     * Stops playback and cancels scheduled repeats.
     */
    @Override
    public void stop() {
        cancelRepeat();
        // Pauses the last started stream; before any play, streamId is 0.
        if (soundPool != null) soundPool.pause(streamId);

    }

    /**
     * Sets TunerManager reference for tuning calculations.
     */
    public void setTunerManager(TunerManager tunerManager) {
        this.tunerManager = tunerManager;
    }

    /**
     * Schedules the note to repeat after 3 seconds.
     */
    protected void scheduleRepeat() {
        cancelRepeat();
        // Handler() binds to the calling thread's Looper, so play must run on a thread that has
        // one.
        handler = new Handler();
        repeatRunnable = () -> onRepeatTick();
        handler.postDelayed(repeatRunnable, 3000);
    }

    // ---------------- INSTRUMENT CHANGE ----------------

    @Override
    public void onInstrumentChanged(Instrument instrument) {
        super.onInstrumentChanged(instrument);
        // The base class stores the instrument first; its sounds are then reloaded and loaded
        // resets to false.
        loadSounds(instrument);
    }
}
