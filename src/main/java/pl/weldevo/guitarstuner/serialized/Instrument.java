/*
 * Builds instruments from JSON that Gson parses into the private Wrapper shape. Each instrument
 * has a name, a sounds prefix, a flat-spelling flag and an ordered list of Notes. Both the
 * built-in default and load pass each Wrapper through createInstrument and the constructor, where
 * every raw note string is parsed by Note.createFromString. Lookups compare notes by MIDI number
 * only, so cent shifts never affect a match.
 */
package pl.weldevo.guitarstuner.serialized;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Instrument {
    /**
     * findNoteIndex returns this when the note is null or not found, and contains tests for it.
     */
    public static final int INVALID_INDEX = -1;

    private String name;
    private String soundsPrefix;
    private boolean isBBNoteType;

    /**
     * The notes keep the order the JSON lists them in, so for the default guitar index 0 is E2
     * (MIDI 40) and index 5 is E4.
     */
    private ArrayList<Note> noteArrayList;

    public Instrument(Wrapper wrapper) {
        assignValues(wrapper);
    }

    private void assignValues(Wrapper wrapper) {
        this.name = wrapper.name;
        this.soundsPrefix = wrapper.soundsPrefix;
        this.isBBNoteType = wrapper.isBBNoteType;

        noteArrayList = new ArrayList<>();
        // If the JSON has no notes array, iterating over null throws NullPointerException. A note
        // string with no digits makes Note throw IllegalArgumentException.
        for (String noteRawName : wrapper.notes)
            noteArrayList.add(Note.createFromString(noteRawName));
    }

    public static ArrayList<Instrument> createDefaultInstruments() {
        ArrayList<Instrument> instruments = new ArrayList<>();

        Gson gson = new Gson();
        // The built-in JSON omits soundsPrefix and isBBNoteType, so these stay at Gson's defaults
        // of null and false.
        Wrapper wrapper = gson.fromJson(
                " { \"name\": \"Guitar, Standard\", \"notes\": [ \"E2\", \"A2\", \"D3\", \"G3\", \"B3\", \"E4\" ] }",
                Wrapper.class);

        instruments.add(createInstrument(wrapper));

        return instruments;
    }

    private static Instrument createInstrument(Wrapper wrapper) {
        return new Instrument(wrapper);
    }

    public static ArrayList<Instrument> load(InputStream stream) {
        Gson gson = new Gson();
        // The JSON must have an array at its top level. The reader is never closed here, so the
        // caller still owns the stream.
        Wrapper[] instruments = gson.fromJson(new InputStreamReader(stream), Wrapper[].class);
        ArrayList<Instrument> result = new ArrayList<>();

        for (Wrapper wrapper : instruments) {
            result.add(Instrument.createInstrument(wrapper));
        }

        return result;
    }

    public boolean contains(Note note) {
        return findNoteIndex(note) != INVALID_INDEX;
    }

    /**
     * This is a linear scan by MIDI number. For the default guitar, a Note for A2 (12 * 3 + 9 =
     * 45) returns 1. If the list holds duplicates, the first match wins.
     */
    public int findNoteIndex(Note note) {
        if(note == null)
            return INVALID_INDEX;

        for (int i = 0; i < noteArrayList.size(); i++) {
            if (noteArrayList.get(i).getMidiNoteNumber() == note.getMidiNoteNumber())
                return i;
        }

        return INVALID_INDEX;
    }

    public String getFullString() {
        return "Instrument{" +
                "name='" + name + '\'' +
                ", soundsPrefix='" + soundsPrefix + '\'' +
                ", isBBNoteType=" + isBBNoteType +
                ", noteArrayList=" + noteArrayList +
        '}';
    }

    public String getName() {
        return name;
    }

    public Note getNote(int index) {
        // A bad index returns null instead of throwing.
        if (noteArrayList == null || index < 0 || index >= noteArrayList.size())
            return null;

        return noteArrayList.get(index);
    }

    public ArrayList<Note> getNoteArrayList() {
        // This returns the field itself, so anything a caller adds or removes changes this
        // instrument's notes.
        return noteArrayList;
    }

    public String getSoundsPrefix() {
        return soundsPrefix;
    }

    public boolean isBBNoteType() {
        return isBBNoteType;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * The field names match the JSON keys one to one, and assignValues copies them into the
     * instrument.
     */
    private class Wrapper {
        private String name;
        private String soundsPrefix;
        private boolean isBBNoteType;
        private String[] notes;
    }
}
