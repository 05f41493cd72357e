/*
 * Drives six string labels and an instrument icon from the tuner. update picks an icon by matching
 * substrings of the instrument name and fills up to six labels with that instrument's note names.
 * onFrequencyChanged recolors each label according to whether its note contains the detected
 * frequency. The notes list is the state shared by these two paths, so no label is recolored until
 * update has run, and target-note changes are ignored.
 */
package pl.weldevo.guitarstuner;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.tuner.FrequencyListener;
import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Note;

public class GuitarStringsController implements FrequencyListener {

    private final Resources resources;
    private ImageView iconView;
    private TextView [] noteTextViews;
    private View[] soundViews;
    private int activeColor;
    private int inactiveColor;
    /**
     * Starts empty, so onFrequencyChanged does nothing before the first update; every update
     * replaces it with the instrument's own list.
     */
    private ArrayList<Note>notes = new ArrayList<>();

    public GuitarStringsController(
                                    ImageView iconView,
                                    View[] soundViews,
                                    TextView [] textViews) {

        this.resources = iconView.getResources();
        this.iconView = iconView;
        // Both arrays must hold exactly six views because index i of one is paired with index i of
        // the other. Otherwise construction fails with a localized message read through
        // AppContextHolder, which needs the application context to be set already.
        if (soundViews == null || textViews == null || soundViews.length != 6 || textViews.length != 6) {
            throw new IllegalArgumentException(AppContextHolder.getContext().getString(StringIds.valuesError));
        } else {
            this.soundViews = soundViews;
            this.noteTextViews = textViews;
        }

        // Colors are resolved once here, so the recoloring on every frequency callback does no
        // resource lookups.
        activeColor = resources.getColor(ColorIds.activeColor);
        inactiveColor = resources.getColor(ColorIds.inactiveColor);
    }

    private void showInstrumentIcon(Instrument instrument) {
        // Matching is case-insensitive and by substring, and the first matching branch wins; a
        // name containing none of the keys gets the default icon.
        String instrumentName = instrument.getName().toLowerCase();
        if(instrumentName.contains("string bass"))
        {
            iconView.setImageResource(DrawableIds.stringBassIcon);
        }
        else if(instrumentName.contains("banjo"))
        {
            iconView.setImageResource(DrawableIds.banjoIcon);
        }
        else if(instrumentName.contains("ukulele"))
        {
            iconView.setImageResource(DrawableIds.ukuleleIcon);
        }
        else if(instrumentName.contains("violin"))
        {
            iconView.setImageResource(DrawableIds.violinIcon);
        }
        else if(instrumentName.contains("viola"))
        {
            iconView.setImageResource(DrawableIds.violaIcon);
        }
        else if(instrumentName.contains("violoncello"))
        {
            iconView.setImageResource(DrawableIds.violoncelloIcon);
        }
        else if(instrumentName.contains("double bass"))
        {
            iconView.setImageResource(DrawableIds.doubleBassIcon);
        }
        else if(instrumentName.contains("oboe"))
        {
            iconView.setImageResource(DrawableIds.oboeIcon);
        }
        else if(instrumentName.contains("english horn"))
        {
            iconView.setImageResource(DrawableIds.englishHornIcon);
        }
        else if(instrumentName.contains("trumpet"))
        {
            iconView.setImageResource(DrawableIds.trumpetIcon);
        }
        else if(instrumentName.contains("saxophone"))
        {
            iconView.setImageResource(DrawableIds.saxophoneIcon);
        }
        else
        {
            iconView.setImageResource(DrawableIds.defaultInstrumentIcon);
        }
    }

    private void showNoteNames(Instrument instrument, Note.NoteNaming noteNaming) {

        // Every row is hidden first so that an instrument with fewer notes leaves no stale rows
        // from the previous one. For example, four notes show rows 0 to 3 and leave rows 4 and 5
        // hidden.
        for(View soundView:soundViews)
        {
            soundView.setVisibility(View.GONE);
        }

        notes = instrument.getNoteArrayList();
        for(int i = 0; i < notes.size(); i++)
        {
            // Notes past the sixth have no row and are skipped here, but they stay in the notes
            // list.
            if(i < 6)
            {
                Note note = notes.get(i);
                soundViews[i].setVisibility(View.VISIBLE);
                noteTextViews[i].setText(note.getFullNoteName(noteNaming));
            }
        }
    }

    void update(Instrument instrument, Note.NoteNaming noteNaming){
        showInstrumentIcon(instrument);
        showNoteNames(instrument, noteNaming);
    }

    @Override
    public void onFrequencyChanged(double frequency) {
        // Only the first six notes have labels.
        for(int i=0;i<notes.size() && i<noteTextViews.length;i++)
        {
            Note currentNote = notes.get(i);
            // Each label is colored on its own, so several labels can be active at once if more
            // than one note contains the frequency.
            if(currentNote.containsFrequency(frequency))
            {
                noteTextViews[i].setTextColor(activeColor);

            }
            else {
                noteTextViews[i].setTextColor(inactiveColor);
            }
        }
    }

    /**
     * Left empty, so only the frequency path changes label colors.
     */
    @Override
    public void onTargetNoteChanged(double detectedFrequency, double detectedNoteFrequency, double detectedNoteCents, String detectedNoteName, Note scaleMatchedNote) {}
}
