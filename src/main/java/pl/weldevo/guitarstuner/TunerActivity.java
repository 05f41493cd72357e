/*
 * Runs the tuner screen: it wires up the microphone permission, the navigation drawer, the shared
 * TunerManager and the views, then starts in AUTO mode. The three mode buttons go through
 * clickButton, which sets the manager's mode, toggles the note arrows and swaps the button icons
 * via startNewMode; listening begins only when the microphone permission is granted. Pitch
 * callbacks from the manager fan out to the graph, the string labels and the notes list, while
 * lifecycle callbacks start and stop both listening and the drawer. The order of steps in onCreate
 * matters, because later steps read fields that earlier steps set.
 */
package pl.weldevo.guitarstuner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;

import app.tuner.FrequencyListener;
import app.tuner.SoundPoolPlayer;
import app.tuner.TunerManager;
import app.tuner.TunerManager.TunerMode;
import app.tuner.TunerPresenter;
import app.tuner.TuningListener;
import app.tuner.WindowedPitchTracker;
import audio.PitchDetector;
import drawer.DrawerManager;
import permissions.PermissionRequester;
import util.audio.AppNavigator;

import pl.weldevo.guitarstuner.serialized.ConcertPitch;
import pl.weldevo.guitarstuner.serialized.Instrument;
import pl.weldevo.guitarstuner.serialized.Note;
import pl.weldevo.guitarstuner.serialized.Temperament;

public class TunerActivity extends InsetsBaseActivity implements FrequencyListener, TuningListener, DrawerLayout.DrawerListener {

    private ImageView autoStartImageView;
    private ImageView manualImageView;
    private Spinner spinner;
    /**
     * Counts clicks on all three mode buttons together, and every third click (3, 6, 9 and so on)
     * shows an ad through AppNavigator. It is never reset, so the count carries over from one
     * button to another.
     */
    private int playTypeChangeCounter = 0;
    private PermissionRequester multiplePermissionsRequester;
    private DrawerManager drawerManager;
    private TunerManager tunerManager;
    private NotesListView notesListView;
    private ImageView playImageView;
    private ImageView soundChangeLeftArrowImageView;
    private ImageView soundChangeRightArrowImageView;
    private View guitarSound1View;
    private View guitarSound2View;
    private View guitarSound3View;
    private View guitarSound4View;
    private View guitarSound5View;
    private View guitarSound6View;
    /**
     * Screen height in pixels, read once in onCreate and used to scale the text of the string
     * labels.
     */
    private int screenHeightPixels;
    private Drawable modeAutoOnDrawable;
    private Drawable modeAutoOffDrawable;
    private Drawable modeManualOnDrawable;
    private Drawable modeManualOffDrawable;
    private Drawable modePlayStartDrawable;
    private Drawable modePlayStopDrawable;
    private GraphView graphView;
    private GuitarStringsController guitarStringsController;
    /**
     * The instrument seen last, compared by reference in onInstrumentChanged to tell a real switch
     * from a repeated notification.
     */
    private Instrument currentInstrument;
    /**
     * Back always finishes this screen, with no further handling.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // The content view is set and the insets listener attached before any later step calls
        // findViewById.
        setContentView(LayoutIds.tunerLayout);
        handleInsets(ViewIds.rootLayout);
        super.onCreate(savedInstanceState);
        // If the microphone is already granted, nothing is requested. Otherwise a request is sent,
        // and its grant callback calls startAutoMode, which needs the tunerManager and mode icons
        // set by the steps below.
        initPermissionRequester();
        drawerManager = initDrawerManager();
        // Must run before initGuitarStringsView, which sizes the label text from
        // screenHeightPixels.
        measureScreen();
        initAudioManager();
        initViews();
        initListeners();
        // The manager must exist before the string, instrument and notes-list setup, which all
        // read tunerManager; initViews must already have run for initListeners and
        // initGuitarStringsView to use its views.
        initTunerManager();
        initGuitarStringsView();
        initInstrumentView();
        notesListView = findViewById(ViewIds.notesList);
        // Taps on a note in the list go straight to the tuner manager.
        notesListView.setNoteClickedListener(tunerManager);
        // Without the permission, startAutoMode only shows a Snackbar and leaves the icons
        // unchanged.
        startAutoMode();// auto mode is on start
    }

    /**
     * Sets the tuner mode and shows the note arrows for every mode except AUTO. Clicking PLAY
     * while PLAY is already active stops it and goes back to AUTO.
     */
    private void clickButton(TunerMode clickedButton) {
        TunerMode enabledButton = tunerManager.getMode();
        // Worked case: in PLAY, tapping PLAY again recurses once with AUTO, which sets AUTO, hides
        // the arrows and restarts listening. The recursion stops there because AUTO is not PLAY.
        if (clickedButton == TunerMode.PLAY && TunerMode.PLAY == enabledButton) {
            clickButton(TunerMode.AUTO);
            return;
        }

        // The manager is told first; for AUTO, startAutoMode then sets the same mode a second
        // time.
        tunerManager.setMode(clickedButton);
        enableArrows(clickedButton != TunerMode.AUTO);
        startNewMode(clickedButton);
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the arrows in the layout, so hiding them does
     * not move neighbouring views.
     */
    private void enableArrows(boolean enable) {
        if (enable) {
            soundChangeLeftArrowImageView.setVisibility(View.VISIBLE);
            soundChangeRightArrowImageView.setVisibility(View.VISIBLE);
        } else{
            soundChangeLeftArrowImageView.setVisibility(View.INVISIBLE);
            soundChangeRightArrowImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void initListeners() {
        // The arrows step the manager's selected note; they are visible only outside AUTO.
        soundChangeRightArrowImageView.setOnClickListener(v -> tunerManager.selectNextNote());
        soundChangeLeftArrowImageView.setOnClickListener(v -> tunerManager.selectPreviousNote());
        // The auto button counts before it switches and the other two count after, but in all
        // three the ad check runs after clickButton, so any ad follows the mode switch.
        autoStartImageView.setOnClickListener(v -> {
            playTypeChangeCounter++;
            clickButton(TunerMode.AUTO);
            if (playTypeChangeCounter % 3 == 0) {
                AppNavigator.showAd(this, 500);
            }
        });
        manualImageView.setOnClickListener(v -> {
            clickButton(TunerMode.MANUAL);
            ++playTypeChangeCounter;
            if (playTypeChangeCounter % 3 == 0) {
                AppNavigator.showAd(this, 500);
            }
        });
        playImageView.setOnClickListener(v -> {
            clickButton(TunerMode.PLAY);
            ++playTypeChangeCounter;
            if (playTypeChangeCounter % 3 == 0) {
                AppNavigator.showAd(this, 500);
            }
        });
        // Each string row maps to a zero-based note index, so row 1 selects index 0, matching the
        // order in which GuitarStringsController fills the rows.
        guitarSound1View.setOnClickListener(v -> onGuitarStringClick(0));
        guitarSound2View.setOnClickListener(v -> onGuitarStringClick(1));
        guitarSound3View.setOnClickListener(v -> onGuitarStringClick(2));
        guitarSound4View.setOnClickListener(v -> onGuitarStringClick(3));
        guitarSound5View.setOnClickListener(v -> onGuitarStringClick(4));
        guitarSound6View.setOnClickListener(v -> onGuitarStringClick(5));
    }

    private void initPermissionRequester() {
        // Covers each outcome of the microphone request: a grant starts AUTO listening, a plain
        // denial shows a Snackbar, a rationale case shows an explanation dialog, and a permanent
        // denial of all requested permissions offers a settings dialog.
        multiplePermissionsRequester = new PermissionRequester(this, new String[]{Manifest.permission.RECORD_AUDIO})
                .onGranted(permissions -> startAutoMode())
                .onDenied((permissions, deniedPermissions) -> {
                    Snackbar.make(findViewById(ViewIds.rootLayout), getString(StringIds.permissionExplanation), Snackbar.LENGTH_LONG).show();
                })
                .onRationale((permissions, rationalePermissions) -> permissions.showRationaleDialog(StringIds.title, StringIds.explain, StringIds.ok))
                .onPermanentlyDenied((permissions, rationalePermissions, allPermissionsDenied) -> {
                    if (allPermissionsDenied){
                        permissions.showSettingsDialog(StringIds.title, StringIds.explain, StringIds.goToSettings, StringIds.cancel);
                    }
                });
        // The screen asks only when the permission is not yet granted, so reopening it after a
        // grant shows no prompt.
        if (!multiplePermissionsRequester.isGranted()) {
            multiplePermissionsRequester.request();
        }
    }

    private void measureScreen() {
        //device screen measurement
        screenHeightPixels = getResources().getDisplayMetrics().heightPixels;
    }

    private void onGuitarStringClick(int noteIndex) {
        tunerManager.selectNoteByIndex(noteIndex);
    }

    /**
     * Finishing after the launch means this screen does not stay on the back stack beneath
     * settings.
     */
    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }

    private void showInfoToast(TunerMode currentMode) {
        // Starts empty, so a mode with no case here shows a blank Snackbar.
        String message = "";
        switch (currentMode) {
            case AUTO:
                message = getString(StringIds.autoMode);
                break;

            case MANUAL:
                message = getString(StringIds.manualMode);
                break;

            case PLAY:
                message = getString(StringIds.playMode);
                break;
        }
        Snackbar.make(findViewById(ViewIds.rootLayout), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The icon and arrows change only when listening started. On failure the previous icons stay.
     * The manager is switched too, since it outlives this screen and may still be in another mode.
     */
    private void startAutoMode() {
        tunerManager.setMode(TunerMode.AUTO);
        boolean success = startRecordingSound();
        if (success) {
            autoStartImageView.setImageDrawable(modeAutoOnDrawable);
            enableArrows(false);
        }
    }

    /**
     * Unlike startAutoMode, this does not set the manager's mode, because clickButton has already
     * set it before calling here.
     */
    private void startManualMode() {
        boolean success = startRecordingSound();
        if (success) {
            manualImageView.setImageDrawable(modeManualOnDrawable);
        }
    }

    /**
     * Each branch first sets the other two buttons to their off or start icons and then starts the
     * chosen mode, so at most one mode icon shows as on after a switch.
     */
    private void startNewMode(TunerMode mode) {
        // The mode Snackbar is shown first; if starting fails, the failure Snackbar is shown after
        // it.
        showInfoToast(mode);
        switch (mode) {
            case AUTO:
                stopPlayMode();
                stopManualMode();
                startAutoMode();
                break;

            case MANUAL:
                stopPlayMode();
                stopAutoMode();
                startManualMode();
                break;

            case PLAY:
                stopAutoMode();
                stopManualMode();
                startPlayMode();
                break;
        }
    }

    /**
     * PLAY only swaps the button to its stop icon and does not start listening here; a second PLAY
     * tap is caught in clickButton and returns to AUTO.
     */
    private void startPlayMode() {
        playImageView.setImageDrawable(modePlayStopDrawable);
    }

    /**
     * Starts listening to the microphone; returns false when the audio input could not be started
     * or the microphone is not granted.
     */
    private boolean startRecordingSound() {
        // The permission is checked on every call because the user can revoke it in system
        // settings between calls.
        if (multiplePermissionsRequester.isGranted()) {
            try {
                tunerManager.startListening();
                // The frequency listener is attached only after startListening returns without
                // throwing, so a failed start attaches no listener through this call.
                tunerManager.setFrequencyListener(this);
            } catch (IllegalStateException ise) {
                Snackbar.make(findViewById(ViewIds.rootLayout), getString(StringIds.audioResourceFail), Snackbar.LENGTH_LONG).show();
                return false;
            }
        } else {
            Snackbar.make(findViewById(ViewIds.rootLayout), getString(StringIds.permissionExplanation), Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void stopAutoMode() {
        autoStartImageView.setImageDrawable(modeAutoOffDrawable);
    }

    private void stopManualMode() {
        manualImageView.setImageDrawable(modeManualOffDrawable);
    }

    private void stopPlayMode() {
        playImageView.setImageDrawable(modePlayStartDrawable);
    }

    /**
     * Resets the system audio mode to normal, meaning no call or ringtone is in progress.
     */
    protected void initAudioManager(){
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Initializes the DrawerManager
     *
     * @return the drawer manager with its menu items added
     */
    public DrawerManager initDrawerManager() {
        DrawerManager newDrawerManager =
                new DrawerManager(
                        this,
                        findViewById(ViewIds.drawerList),
                        findViewById(ViewIds.rootLayout),
                        findViewById(ViewIds.drawerHeader),
                        ViewIds.drawerToggleId,
                        true);

        newDrawerManager.addItem(getString(StringIds.menuSettings), (view)->openSettings());
        // The support entry appears only without full access, and the next label switches between
        // upgrade and unlock on the same flag. The menu therefore has four or five entries with
        // full access and five or six without, depending on hasExtraOptions.
        if (!AppNavigator.hasFullAccess()) {
            newDrawerManager.addItem(getString(common.StringIds.supportLabel), v -> AppNavigator.openStore(this));
        }
        newDrawerManager.addItem(getString(AppNavigator.hasFullAccess() ? common.StringIds.upgradeLabel : common.StringIds.unlockLabel), v -> AppNavigator.openUpgrade(this));
        newDrawerManager.addItem(getString(common.StringIds.shareLabel), v -> AppNavigator.openShare(this));
        newDrawerManager.addItem(getString(StringIds.menuAbout), v -> AppNavigator.openAbout(this));
        if (AppNavigator.hasExtraOptions()) {
            newDrawerManager.addItem(getString(common.StringIds.moreAppsLabel), v -> AppNavigator.openFeedback(this));
        }
        return newDrawerManager;
    }

    protected void initGuitarStringsView() {
        TextView[] textViews = {
                findViewById(ViewIds.guitarString1Text),
                findViewById(ViewIds.guitarString2Text),
                findViewById(ViewIds.guitarString3Text),
                findViewById(ViewIds.guitarString4Text),
                findViewById(ViewIds.guitarString5Text),
                findViewById(ViewIds.guitarString6Text)
        };

        // set the text size on six text views
        for(int i = 0; i < 6; i++){
            // Text size is 2.5% of screen height in raw pixels. For example, a screen 2400 px tall
            // gives 60 px text, so the labels scale with the display rather than with the user's
            // font-size setting.
            textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeightPixels * 0.025f);
        }

        // Areas and texts are passed in the same string order so that the controller can pair them
        // by index; both arrays have the six entries its constructor requires.
        guitarStringsController = new GuitarStringsController(
                findViewById(ViewIds.instrumentIcon),
                new View[]{guitarSound1View,
                        guitarSound2View,
                        guitarSound3View,
                        guitarSound4View,
                        guitarSound5View,
                        guitarSound6View},
                textViews);

        // Fills the labels at once from the manager's settings instead of waiting for an
        // instrument-change callback.
        guitarStringsController.update(
                tunerManager.getSettings().getInstrument(),
                tunerManager.getSettings().getNoteNaming());
    }

    protected void initInstrumentView() {
        spinner = findViewById(ViewIds.instrumentSpinner);
        tunerManager.bindInstrumentSpinner(spinner);
        // Stored so that a first onInstrumentChanged carrying the same instrument object is not
        // counted as a switch and shows no ad.
        currentInstrument = tunerManager.getSettings().getInstrument();

        // A separate tap area forwards its clicks to the spinner so that the spinner opens.
        findViewById(ViewIds.spinnerClickArea).setOnClickListener(v -> spinner.performClick());
        
    }

    protected void initTunerManager() {
        SoundPoolPlayer soundPoolPlayer = new SoundPoolPlayer(this);

        // initialize runs on every onCreate with a new tracker and presenter, and the presenter is
        // seeded with the first default instrument; getInstance then returns the shared manager.
        TunerManager.initialize(this,
                new WindowedPitchTracker(),
                new TunerPresenter(new PitchDetector(),
                        soundPoolPlayer,
                        Instrument.createDefaultInstruments().get(0)));
        tunerManager = TunerManager.getInstance();
        tunerManager.setTuningListener(this);
        // The player is created before the manager and linked to it only here, after the manager
        // exists.
        soundPoolPlayer.setTunerManager(tunerManager);
    }

    protected void initViews() {
        graphView = findViewById(ViewIds.graphView);
        autoStartImageView = findViewById(ViewIds.autoModeButton);
        playImageView = findViewById(ViewIds.playModeButton);
        manualImageView = findViewById(ViewIds.manualModeButton);
        soundChangeLeftArrowImageView = findViewById(ViewIds.leftArrow);
        soundChangeRightArrowImageView = findViewById(ViewIds.rightArrow);
        guitarSound1View = findViewById(ViewIds.guitarString1Area);
        guitarSound2View = findViewById(ViewIds.guitarString2Area);
        guitarSound3View = findViewById(ViewIds.guitarString3Area);
        guitarSound4View = findViewById(ViewIds.guitarString4Area);
        guitarSound5View = findViewById(ViewIds.guitarString5Area);
        guitarSound6View = findViewById(ViewIds.guitarString6Area);
        // The icons are loaded once here, so a mode switch only swaps drawables that are already
        // loaded.
        modeAutoOnDrawable = getResources().getDrawable(DrawableIds.modeAutoOnIcon);
        modeAutoOffDrawable = getResources().getDrawable(DrawableIds.modeAutoOffIcon);
        modeManualOnDrawable = getResources().getDrawable(DrawableIds.modeManualOnIcon);
        modeManualOffDrawable = getResources().getDrawable(DrawableIds.modeManualOffIcon);
        modePlayStartDrawable = getResources().getDrawable(DrawableIds.modePlayStartIcon);
        modePlayStopDrawable = getResources().getDrawable(DrawableIds.modePlayStopIcon);
    }

    /**
     * Concert pitch changes need no action on this screen.
     */
    @Override
    public void onConcertPitchChanged(ConcertPitch concertPitch) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        //NOP
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        //NOP
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        //do nothing
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        //do nothing
    }

    @Override
    public void onFrequencyChanged(double frequency) {
        // Each detected frequency updates the graph and the colors of the string labels.
        graphView.onFrequencyChanged(frequency);
        guitarStringsController.onFrequencyChanged(frequency);
    }

    @Override
    public void onInstrumentChanged(Instrument instrument) {
        // An ad shows only when a different Instrument object arrives, by reference comparison,
        // while the labels are refreshed on every call, including repeats.
        if(currentInstrument != instrument)
        {
            currentInstrument = instrument;
            AppNavigator.showAd(this, 500);
        }

        guitarStringsController.update(
                instrument,
                tunerManager.getSettings().getNoteNaming());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The drawer gets the key first, and only keys it does not handle reach the default
        // activity handling.
        return drawerManager.handleKey(keyCode) || super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Temperament changes need no action on this screen.
     */
    @Override
    public void onTemperamentChanged(Temperament temperament) {

    }

    @Override
    public void onTargetNoteChanged(double detectedFrequency, double detectedNoteFrequency,
                                    double detectedNoteCents, String detectedNoteName, Note scaleMatchedNote) {
        // Each target-note update goes to the graph, the string controller and the notes list; the
        // list is centered on the manager's current target note, not on the detected name.
        graphView.onTargetNoteChanged(
                detectedFrequency,
                detectedNoteFrequency,
                detectedNoteCents,
                detectedNoteName,
                scaleMatchedNote
        );

        guitarStringsController.onTargetNoteChanged(
                detectedFrequency,
                detectedNoteFrequency,
                detectedNoteCents,
                detectedNoteName,
                scaleMatchedNote
                );

        notesListView.setCenterNote(
                tunerManager.getTargetNote(),
                tunerManager.getSettings().getNoteNaming()
        );
    }

    @Override
    protected void onPause() {
        // The manager is paused before the activity's own pause handling runs.
        tunerManager.onPause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The drawer manager is rebuilt on every resume, so its access-dependent entries are
        // checked again each time the screen returns to the foreground.
        drawerManager = initDrawerManager();

        tunerManager.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (null != drawerManager)
        {
            drawerManager.onStart();
        }

        // Listening restarts only if the manager reports itself active. A failure shows a
        // Snackbar, and the result is otherwise ignored.
        if(tunerManager.isActive())
        {
            startRecordingSound();
        }
     }


    @Override
    protected void onStop() {
        if (null != drawerManager)
        {
            drawerManager.onStop();
        }

        if(null != tunerManager)
        {
            // Listening stops whenever the screen is no longer visible, and onStart restarts it.
            tunerManager.stopListening();
        }

        super.onStop();
    }
}
