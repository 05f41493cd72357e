/*
 * Holds the tuner's settings and ties them to the screen's views. The constructor loads the
 * temperament and instrument lists from assets, then loads the saved settings or builds and saves
 * defaults from those lists. The bind methods attach spinners, text views and a reset button.
 * Spinner selections write into whatever settings object getSettings returns at that moment.
 * Concert-pitch shifts refresh the two text views. The spinners list lets a reset move every bound
 * spinner back to its first item. The display views may be bound at any time, since updateDisplay
 * skips views that are still null.
 */
package app.tuner;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import pl.weldevo.guitarstuner.LayoutIds;
import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Note;
import pl.weldevo.guitarstuner.serialized.Temperament;
import pl.weldevo.guitarstuner.serialized.TunerSettings;

public class TunerController{

    private final Context context;
    private TunerSettings settings;
    private TuningListener settingsListener;
    /**
     * Every spinner passed to a bind method is added here, so resetSpinners can reach all of them.
     */
    private final ArrayList<Spinner> spinners = new ArrayList<>();
    ArrayList<Temperament> temperaments;
    ArrayList<Instrument> instruments;

    public TunerController(Context context) {

        this.context = context;

        // Both lists fall back to the built-in defaults if either asset fails. A good temperaments
        // file is dropped when instruments.json fails, so both lists always come from the same
        // source.
        // The streams are closed however the loading ends.
        AssetManager assetManager = context.getAssets();
        try (InputStream temperamentsStream = assetManager.open("temperaments.json");
             InputStream instrumentsStream = assetManager.open("instruments.json")) {
            temperaments = Temperament.load(temperamentsStream);

            instruments = Instrument.load(instrumentsStream);
        } catch (IOException e) {
            temperaments = Temperament.createDefaultTemperaments();
            instruments = Instrument.createDefaultInstruments();
        }

        settings = TunerSettings.loadSettings(context);

        // At this point no spinners or views are bound yet, so a reset here only builds and saves
        // default settings. settingsListener is also still null, so no listener is attached.
        if (settings == null)
            resetToDefaults();
    }

    private void onResetClicked(View view) {
        resetToDefaults();
    }

    private void createDefaultSettings() {
        // This replaces the settings object. The spinner listeners call getSettings() on each
        // event, so they write into the new object without being bound again.
        settings = TunerSettings.createDefaultTunerSettings(temperaments, instruments);
        if (settingsListener != null)
            settings.setTunerSettingListener(settingsListener);
    }

    private void updateDisplay() {

        // The pattern has no fraction digits, and the maximum is then raised to one, so whole
        // values print bare and others keep one decimal: 440.0 gives "440" and 441.26 gives
        // "441.3". Locale.ENGLISH keeps the separator a dot whatever the device locale.
        DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        decimalFormat.setMaximumFractionDigits(1);

        if (frequencyView != null)
            frequencyView.setText(decimalFormat.format(getSettings().getConcertPitch().getFrequency()));

        if (centsView != null) {

            double cents = getSettings().getConcertPitch().getShiftInCents();
            // Values in (-0.05, 0] would round to "-0", so they are shown as "0". For example,
            // -0.04 would otherwise print "-0".
            if (cents > -0.05 && cents <= 0)
                cents = 0;

            centsView.setText(decimalFormat.format(cents));
        }
    }

    private void resetSpinners() {

        for (Spinner spinner : spinners)
            spinner.setSelection(0);

        updateDisplay();
    }

    public void shiftConcertPitchByHz(double hz) {

        // The concert pitch object is changed in place and nothing is saved here; saveSettings
        // must be called to persist the change.
        getSettings().getConcertPitch().shiftByHz(hz);

        updateDisplay();
    }

    <T> int indexOf(Object o, Collection<T> collection) {

        // Items are matched by their toString text, ignoring case. If nothing matches, for example
        // when a saved name is no longer in the list, or the collection is empty, the result is 0,
        // which selects the first item.
        Object[] array = collection.toArray();

        for (int i = 0; i < array.length; i++)
            if (array[i].toString().equalsIgnoreCase(o.toString()))
                return i;

        return 0;
    }


    /**
     * The adapters read these styling values. A zero size or colour, or a null typeface, leaves
     * the value that the item layout gives.
     */
    private float textSize = 0;
    private Typeface typeface;

    private int textColor = 0;
    private int dropDownTextColor = 0;

    /**
     * As an inner class, the adapter reads the controller's styling fields directly.
     */
    class SelectableArrayAdapter<T> extends ArrayAdapter<T> {

        /**
         * -1 matches no position, so no row is highlighted until a selection listener calls
         * setSelectedPosition.
         */
        private int selectedPosition = -1;

        public SelectableArrayAdapter(Context context, int resource, T[] objects) {
            super(context, resource, objects);
        }

        public SelectableArrayAdapter(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            // Refresh the drop down so the new item is displayed in grey.
            notifyDataSetChanged();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // Rows can be recycled through convertView, so both branches below set a background;
            // otherwise a reused row would keep the grey of an earlier selection.
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);

            if (position == selectedPosition) // Set the background color of drop-down items.
                view.setBackgroundColor(Color.LTGRAY);
            else
                view.setBackgroundColor(Color.WHITE);

            if (typeface != null)
                view.setTypeface(typeface);

            if (textSize > 0)
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (dropDownTextColor != 0)
                view.setTextColor(dropDownTextColor);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView view = (TextView) super.getView(position, convertView, parent);

            if (typeface != null)
                view.setTypeface(typeface);

            if (textSize > 0)
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Colours the closed spinner view; a value of 0 leaves the layout colour.
            if (textColor != 0)
                view.setTextColor(textColor);

            return view;
        }
    }

    Context getContext() {
        return context;
    }

    public TunerSettings getSettings() {
        return settings;
    }

    /**
     * The order matters: the new settings must exist before they are saved, and resetSpinners ends
     * by refreshing the display from them.
     */
    public void resetToDefaults() {
        createDefaultSettings();
        saveSettings();
        resetSpinners();
    }

    public void saveSettings() {
        getSettings().save(getContext());
    }

    private TextView frequencyView;
    private TextView centsView;

    public void bindDisplays(TextView frequencyTextView, TextView centsTextView) {

        this.frequencyView  = frequencyTextView;
        this.centsView = centsTextView;

        // The views are filled right away from the current settings instead of waiting for the
        // first pitch change.
        updateDisplay();
    }

    public void bindInstrumentSpinner(Spinner instrumentSpinner) {

        final SelectableArrayAdapter adapter = new SelectableArrayAdapter<>(getContext(), LayoutIds.drawerItemLayout, instruments);

        instrumentSpinner.setAdapter(adapter);
        // The selection is looked up by the saved instrument's name through indexOf.
        instrumentSpinner.setSelection(indexOf(getSettings().getInstrument(), instruments));
        instrumentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Instrument instrument = instruments.get(position);
                // The flag goes to Note through a static setter, so it is shared rather than kept
                // in the settings object, and it is set before the instrument is stored.
                Note.setIsBBNote(instrument.isBBNoteType());

                getSettings().setInstrument(instrument);
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinners.add(instrumentSpinner);
    }

    public void bindNoteNamingSpinner(Spinner noteNamingSpinner) {

        final SelectableArrayAdapter<Note.NoteNaming> adapter =
                new SelectableArrayAdapter<Note.NoteNaming>(
                        getContext(),
                        LayoutIds.drawerItemLayout,
                        Note.NoteNaming.values());

        noteNamingSpinner.setAdapter(adapter);
        // The adapter lists NoteNaming.values() in declaration order, so each spinner position
        // equals the enum's ordinal, and values()[position] below maps back the same way.
        noteNamingSpinner.setSelection(getSettings().getNoteNaming().ordinal());
        noteNamingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                getSettings().setNoteNaming(Note.NoteNaming.values()[position]);
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinners.add(noteNamingSpinner);
    }

    public void bindResetButton(View resetButton) {
        resetButton.setOnClickListener(this::onResetClicked);
    }

    public void bindTemperamentSpinner(Spinner temperamentSpinner) {

        final SelectableArrayAdapter adapter = new SelectableArrayAdapter(getContext(), LayoutIds.drawerItemLayout, temperaments);

        temperamentSpinner.setAdapter(adapter);
        // Same lookup as the instrument spinner: matched by name, and the first item if no match
        // is found.
        temperamentSpinner.setSelection(indexOf(getSettings().getTemperament(), temperaments));
        temperamentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Temperament temperament = temperaments.get(position);
                getSettings().setTemperament(temperament);
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinners.add(temperamentSpinner);
    }

    /**
     * The listener is set on the current settings object and kept, so that the settings which
     * resetToDefaults creates get it too.
     */
    public void setTuningListener(TuningListener tuningListener) {
        settingsListener = tuningListener;
        getSettings().setTunerSettingListener(tuningListener);
    }

    public void shiftConcertPitchByCents(double cents) {

        getSettings().getConcertPitch().shiftByCents(cents);

        updateDisplay();
    }
}
