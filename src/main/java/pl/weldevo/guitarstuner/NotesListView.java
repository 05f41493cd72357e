/*
 * Shows a strip of five note names centered on the current note and turns a tap into a note
 * selection. onInit builds Note objects for MIDI numbers 21 to 104 and installs NoteTouchListener,
 * which reports touches through the TouchCallbacks methods. Slots are fifths of the width, with
 * the center note in slot 2. onDrawCanvas draws each slot's name, larger toward the middle, and
 * onTouchUp maps the tap's x to that slot's MIDI number and passes it to the click listener.
 */
package pl.weldevo.guitarstuner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.tuner.NoteClickListener;
import views.CanvasView;
import views.NoteTouchListener;
import views.TouchCallbacks;

import java.util.Dictionary;
import java.util.Hashtable;

import pl.weldevo.guitarstuner.serialized.Note;

public class NotesListView extends CanvasView implements TouchCallbacks
{
    private Paint paint;
    private float noteTextSize;
    private NoteClickListener noteClickListener;
    Dictionary<Integer, Note> notes;
    private Note centerNote;
    private Note.NoteNaming namingStyle;

    public NotesListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Splits the width into five columns and adds the column index minus 2 to the center note. For
     * example, with width 500 and center 69, x = 420 gives column 4 and note 71. Returns -1 when
     * the result is outside the MIDI range.
     */
    private int midiNoteAt(float x)
    {
        int mid = 2;

        int midiNote = centerNote.getMidiNoteNumber() + (int) (x / getCanvasWidth() * 5f) - mid;

        if (Note.isInMidiRange(midiNote))
            return midiNote;
        return -1;
    }

    /**
     * Solmization names get a smaller base size, 0.2 of the height instead of 0.25.
     */
    private void updateTextSize()
    {
        if (namingStyle != Note.NoteNaming.SOLMIZATION)
            noteTextSize = getCanvasHeight() * 0.25f;
        else
            noteTextSize = getCanvasHeight() * 0.2f;
    }

    @Override
    public void onTouchDown()
    {

    }

    @Override
    public void onTouchUp(float x, float y)
    {

        if (noteClickListener != null)
        {
            int midiNote = midiNoteAt(x);

            if (Note.isInMidiRange(midiNote))
            {
                noteClickListener.selectMidiNote(midiNote);
            }
        }

    }

    @Override
    public void onTouchMove(float x, float y)
    {

    }

    @Override
    protected void onDrawCanvas(Canvas canvas)
    {

        int mid = 2;

        int midiNoteNumber = centerNote.getMidiNoteNumber();

        for (int i = 0; i < 5; i++)
        {
            // Slot i is centred at (2i + 1) / 10 of the width, so slot mid falls in the middle.
            // This must match the column mapping in midiNoteAt.
            float x = i * getCanvasWidth() / 5f + getCanvasWidth() / 10f;
            int xOffset = (i - mid);
            int currentNote = midiNoteNumber + xOffset;

            if (Note.isInMidiRange(currentNote))
            {
                Note note = notes.get(currentNote);
                String noteName = note.getFullNoteName(namingStyle);
                float selectionBoost = 0.2f;
                // Text grows by 20% per slot toward the middle: the center slot is 1.4 times the
                // base size, its neighbours 1.2 times and the outer slots 1 times.
                float thisTextSize = noteTextSize * (1 + selectionBoost * (mid - Math.abs(xOffset)));
                paint.setTextSize(thisTextSize);
                float newX = x - (paint.measureText(noteName) / 2);
                // The baseline is pushed down by 0.4 of the text size so the glyphs sit around the
                // vertical middle.
                canvas.drawText(noteName, newX, (getCanvasHeight() * 0.5f) + (thisTextSize * 0.4f), paint);
            }
        }
    }

    @Override
    protected void onInit(AttributeSet attrs)
    {
        // The strip starts on MIDI 69 with American names until setCenterNote is called.
        centerNote = Note.createNoteFromMidiId(69);
        namingStyle = Note.NoteNaming.AMERICAN;

        notes = new Hashtable<>();
        // A Note is built up front for each MIDI number from 21 to 104, so drawing only looks
        // notes up by number.
        for (int i = 21; i <= 104; i++)
        {
            notes.put(i, Note.createNoteFromMidiId(i));
        }

        setOnTouchListener(new NoteTouchListener(this));
    }

    @Override
    protected void onCanvasReady()
    {
        // paint is created here, so onDrawCanvas relies on this method having run first.
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1f);
        updateTextSize();
    }

    public void setCenterNote(Note note, Note.NoteNaming newNoteNamingStyle)
    {
        centerNote = note;

        // Text size depends only on the naming style, so it is recomputed only when the style
        // changes.
        if (namingStyle != newNoteNamingStyle)
        {
            namingStyle = newNoteNamingStyle;
            updateTextSize();
        }

        postInvalidate();
    }

    public void setNoteClickedListener(NoteClickListener noteClickedListener)
    {
        noteClickListener = noteClickedListener;
    }
}
