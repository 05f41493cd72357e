/*
 * Holds the tuner's instrument, temperament, concert pitch and note naming, and stores them all as
 * one Gson JSON string under a single key in the default SharedPreferences. The instrument and
 * temperament setters notify a transient TuningListener, and concert pitch changes reach the same
 * listener through a callback wired in setTunerSettingListener. loadSettings returns null whenever
 * nothing usable is stored, instead of building defaults.
 */
package pl.weldevo.guitarstuner.serialized;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import app.tuner.TuningListener;

public class TunerSettings {
    private static final String PREFS_KEY = "TunerSettings";
    /**
     * Saved with the rest of the object and compared on load, so saved JSON with any other version
     * is discarded.
     */
    private static final int SETTINGS_VERSION = 2;

    private Instrument instrument;
    private Temperament temperament;
    private final ConcertPitch concertPitch;
    private int settingsVersion = SETTINGS_VERSION;
    private Note.NoteNaming noteNaming = Note.NoteNaming.AMERICAN;
    /**
     * Gson skips transient fields, so a loaded instance has no listener until
     * setTunerSettingListener is called.
     */
    private transient TuningListener tunerSettingListener;

    private TunerSettings(ArrayList<Temperament> temperaments, ArrayList<Instrument> instruments) {
        concertPitch = new ConcertPitch();

        // This goes through the setter, but the listener is still null, so nothing is notified.
        // The first entry of each list becomes the default, and an empty list throws
        // IndexOutOfBoundsException.
        setInstrument(instruments.get(0));
        temperament = temperaments.get(0);
    }

    public static TunerSettings createDefaultTunerSettings(ArrayList<Temperament> temperaments,
                                                           ArrayList<Instrument> instruments) {
        return new TunerSettings(temperaments, instruments);

    }

    public static TunerSettings loadSettings(Context context) {
        TunerSettings settings;
        Gson gson = new Gson();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs == null) {
            return null;
        }

        String serializedSettings = sharedPrefs.getString(PREFS_KEY, null);
        if (serializedSettings == null) {
            return null;
        }

        try {
            // Gson fills fields straight from the JSON without running this class's constructor.
            // So JSON without a settingsVersion leaves it 0, which fails the check below.
            settings = gson.fromJson(serializedSettings, TunerSettings.class);
        } catch (JsonSyntaxException e) {
            return null;
        }

        // A mismatch throws away every saved value, not only the changed fields.
        if (settings.settingsVersion != SETTINGS_VERSION) {
            return null;
        }        return settings;

    }

    public ConcertPitch getConcertPitch() {
        return concertPitch;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public Note.NoteNaming getNoteNaming() {
        return noteNaming;
    }

    public Temperament getTemperament() {
        return temperament;
    }

    public void save(Context context){
        Gson gson = new Gson();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEdit = sharedPrefs.edit();
        // The whole object is serialized, including the instrument's notes and the temperament's
        // shift table.
        prefsEdit.putString(PREFS_KEY, gson.toJson(this));
        // apply writes to disk asynchronously and reports no failure.
        prefsEdit.apply();
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
        if (tunerSettingListener != null)
            tunerSettingListener.onInstrumentChanged(instrument);
    }

    public void setNoteNaming(Note.NoteNaming noteNaming){
        // Unlike the other setters, this notifies no listener.
        this.noteNaming = noteNaming;
    }

    public void setTemperament(Temperament temperament) {
        this.temperament = temperament;
        if (tunerSettingListener != null)
            tunerSettingListener.onTemperamentChanged(temperament);

    }

    public void setTunerSettingListener(TuningListener tunerSettingListener) {
        this.tunerSettingListener = tunerSettingListener;
        // Each call replaces the concert pitch callback, which calls the listener passed in here.
        concertPitch.setDataChangedListener(() -> tunerSettingListener.onConcertPitchChanged(concertPitch));
    }
}
