package app.tuner;

/**
 * Receives the MIDI number of a note the user picked, such as a column of the notes strip.
 */
public interface NoteClickListener {

    /**
     * @param midi MIDI number of the picked note, 21 to 104
     */
    void selectMidiNote(int midi);
}
