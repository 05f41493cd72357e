/*
 * Holds a named table of cent offsets for each pitch class, parsed by Gson from JSON, and writes
 * the matching offset into a Note. The built-in default is one equal-tempered table with every
 * offset zero, and load reads an array of tables from a stream.
 */
package pl.weldevo.guitarstuner.serialized;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class Temperament {
    private String name;
    /**
     * The keys must be American sharp spellings, because setTemperamentOnNote looks them up with
     * getBaseNoteName(AMERICAN).
     */
    private Map<String, Double> shifts;

    public static ArrayList<Temperament> createDefaultTemperaments() {
        Gson gson = new Gson();
        Temperament[] temperaments = gson.fromJson("[" +
                        " {" +
                        " \"name\": \"Equal tempered\", \"shifts\": {" +
                        " \"C\": 0.0, \"C#\": 0.0, \"D\": 0.0, \"D#\": 0.0, \"E\": 0.0, \"F\": 0.0," +
                        " \"F#\": 0.0, \"G\": 0.0, \"G#\": 0.0, \"A\": 0.0, \"A#\": 0.0, \"B\": 0.0" +
                        " }" +
                        " }" +
                        "]",
                Temperament[].class
        );
        return new ArrayList<>(Arrays.asList(temperaments));
    }

    static Temperament createTemperament(String jsonDefinition) {
        // Parses a single object, whereas load expects a JSON array.
        return new Gson().fromJson(jsonDefinition, Temperament.class);
    }

    public static ArrayList<Temperament> load(InputStream stream) {
        Gson gson = new Gson();
        // The reader is not closed here, so the caller still owns the stream.
        Temperament[] temperaments = gson.fromJson(new InputStreamReader(stream), Temperament[].class);

        return new ArrayList<>(Arrays.asList(temperaments));
    }

    public String getName() {
        return name;
    }

    public void setTemperamentOnNote(Note note) {
        // A missing key returns null, and unboxing that into a double throws NullPointerException.
        // So each table needs all twelve keys, C through B.
        double shiftInCents = shifts.get(note.getBaseNoteName(Note.NoteNaming.AMERICAN)) ;
        note.setTemperamentShiftInCents(shiftInCents);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
