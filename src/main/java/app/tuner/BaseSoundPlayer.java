package app.tuner;

import android.content.Context;

import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Note;

/**
 * Base class for instrument sound playback.
 * Provides common utilities for resolving sound resources
 * and enabling/disabling playback.
 */
public abstract class BaseSoundPlayer implements SoundPlayer {

    /**
     * Resolves the raw sound resource ID for a given note index.
     *
     * @param instrument current instrument
     * @param noteIndex  note index within instrument
     * @return resource ID or 0 if not found
     */
    int getSoundResourceId(Instrument instrument, int noteIndex) {

        String soundName = getSoundResourceName(instrument, noteIndex);

        // getIdentifier returns 0 when no raw resource has this name, so callers must treat 0 as a
        // missing sound.
        return context.getResources().getIdentifier(
                soundName,
                "raw",
                context.getPackageName()
        );
    }

    /**
     * Builds resource name using instrument prefix and note name.
     */
    private String getSoundResourceName(Instrument instrument, int noteIndex) {

        String instrumentPrefix = instrument.getSoundsPrefix();

        // noteIndex must lie within the instrument's note list; an out-of-range index throws here.
        Note note = instrument.getNoteArrayList().get(noteIndex);
        String noteName = note.getFullNoteName(Note.NoteNaming.AMERICAN);

        // Android resource names allow only lowercase letters, digits and underscores, so '#'
        // becomes 'h'; a note part "F#" becomes "fh".
        return (instrumentPrefix + "_" + noteName)
                .toLowerCase()
                .replace("#", "h");
    }

    protected Context context;
    protected boolean enabled;
    protected Instrument instrument;

    protected BaseSoundPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public void onInstrumentChanged(Instrument instrument) {
        this.instrument = instrument;
    }
}
