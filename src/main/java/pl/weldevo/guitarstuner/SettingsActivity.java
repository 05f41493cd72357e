/*
 * Settings screen that sizes its text from the screen height and hands every control to the
 * TunerManager instance. onCreate inflates the layout and sizes the text views. It then binds the
 * spinners, the reset button, the displays and the pitch-shift buttons. setUpTextViews must run
 * first because it stores the two display views that bindDisplays receives. Settings are saved
 * through TunerManager, both from the save text and on back, which also starts TunerActivity and
 * finishes this screen.
 */
package pl.weldevo.guitarstuner;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.tuner.TunerManager;

public class SettingsActivity extends BackHandlingActivity
{
    /**
     * Text sizes are these fractions of the screen height in pixels. On a 2000 px tall screen,
     * titles get 40 px, the pitch and cents texts 59 px and the screen title 160 px.
     */
    private static final float SETTINGS_TITLES_TEXT_HEIGHT_FACTOR = 0.02f;
    private static final float CONCERT_TEXTS_HEIGHT_FACTOR = 0.0295f;
    private static final float TITLE_TEXT_HEIGHT_FACTOR = 0.08f;

    private TextView concertPitchTextView, centsValueTextView;
    private TunerManager tunerManager;


    private void onSaveSettingsClick()
    {
        saveSettings();
        Toast.makeText(this, AppContextHolder.getContext().getString(StringIds.settingsSavedMessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityBackPressed()
    {
        // Settings are saved on back as well as from the save text, so changes are kept when
        // leaving this way too.
        startActivity(new Intent(this, TunerActivity.class));
        saveSettings();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingsLayout);
        handleInsets(ViewIds.settingsRoot);
        setUpTextViews();
        setUpSettingsActivityController();
        findViewById(ViewIds.saveSettingsText).setOnClickListener(v -> onSaveSettingsClick());
    }

    private void setSize(int screenHeight, TextView textView, float factor)
    {
        // COMPLEX_UNIT_PX takes the size as raw pixels, so the text follows screen height and is
        // not scaled by the user's font size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * factor);
    }

    private void setUpSettingsActivityController()
    {
        // The bindings below all act on the instance returned by getInstance.
        tunerManager = TunerManager.getInstance();

        Spinner calibrationSpinner = findViewById(ViewIds.temperamentSpinner);
        tunerManager.bindTemperamentSpinner(calibrationSpinner);

        Spinner instrumentSpinner = findViewById(ViewIds.instrumentSpinner);
        tunerManager.bindInstrumentSpinner(instrumentSpinner);

        Spinner systemSpinner = findViewById(ViewIds.noteNamingSpinner);
        tunerManager.bindNoteNamingSpinner(systemSpinner);

        View resetButton = findViewById(ViewIds.resetButton);
        tunerManager.bindResetButton(resetButton);

        // Needs the text views stored by setUpTextViews, which is why onCreate calls that method
        // first.
        tunerManager.bindDisplays(concertPitchTextView, centsValueTextView);

        // Each tap moves concert pitch by one cent, a tenth of a hertz or one hertz, up or down.
        findViewById(ViewIds.centsUpButton).setOnClickListener(view -> tunerManager.shiftConcertPitchByCents(1));
        findViewById(ViewIds.centsDownButton).setOnClickListener(view -> tunerManager.shiftConcertPitchByCents(-1));

        findViewById(ViewIds.tenthHzUpButton).setOnClickListener(view -> tunerManager.shiftConcertPitchByHz(0.1));
        findViewById(ViewIds.tenthHzDownButton).setOnClickListener(view -> tunerManager.shiftConcertPitchByHz(-0.1));

        findViewById(ViewIds.hzUpButton).setOnClickListener(view -> tunerManager.shiftConcertPitchByHz(1));
        findViewById(ViewIds.hzDownButton).setOnClickListener(view -> tunerManager.shiftConcertPitchByHz(-1));
    }

    private void setUpTextViews()
    {
        // heightPixels is the display height in pixels, the base that every factor multiplies.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        TextView calibrationTextView = findViewById(ViewIds.calibrationTitle);
        TextView instrumentTextView = findViewById(ViewIds.instrumentTitle);
        TextView systemTextView = findViewById(ViewIds.systemTitle);
        TextView directionTextView = findViewById(ViewIds.directionTitle);
        TextView backgroundTextView = findViewById(ViewIds.backgroundTitle);
        TextView settingsTitleTextView = findViewById(ViewIds.settingsTitle);
        centsValueTextView = findViewById(ViewIds.centsValueText);
        TextView saveSettingsTextView = findViewById(ViewIds.saveSettingsText);
        concertPitchTextView = findViewById(ViewIds.concertPitchText);

        setSize(screenHeight, calibrationTextView, SETTINGS_TITLES_TEXT_HEIGHT_FACTOR);
        setSize(screenHeight, instrumentTextView, SETTINGS_TITLES_TEXT_HEIGHT_FACTOR);
        setSize(screenHeight, systemTextView, SETTINGS_TITLES_TEXT_HEIGHT_FACTOR);
        setSize(screenHeight, backgroundTextView, SETTINGS_TITLES_TEXT_HEIGHT_FACTOR);
        setSize(screenHeight, directionTextView, SETTINGS_TITLES_TEXT_HEIGHT_FACTOR);
        setSize(screenHeight, settingsTitleTextView, TITLE_TEXT_HEIGHT_FACTOR);
        setSize(screenHeight, saveSettingsTextView, SETTINGS_TITLES_TEXT_HEIGHT_FACTOR);
        setSize(screenHeight, centsValueTextView, CONCERT_TEXTS_HEIGHT_FACTOR);
        setSize(screenHeight, concertPitchTextView, CONCERT_TEXTS_HEIGHT_FACTOR);

    }

    /**
     * Both save paths call this method, so saving always goes through TunerManager.saveSettings.
     */
    void saveSettings()
    {
        tunerManager.saveSettings();
    }
}
