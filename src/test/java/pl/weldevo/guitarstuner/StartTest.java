package pl.weldevo.guitarstuner;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tuner.TunerManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TunerTestSupport {

    /**
     * Job 1: the launcher intent opens the splash screen, which opens the tuner. Prints what the
     * tuner screen shows (the README's start command runs this test).
     */
    @Test
    public void launcherIntentReachesTunerScreen() {
        grantMicrophone();
        TunerActivity tuner = startFromLauncher().get();

        Spinner spinner = tuner.findViewById(ViewIds.instrumentSpinner);
        String labels = stringLabels(tuner);
        TunerManager.TunerMode mode = TunerManager.getInstance().getMode();
        System.out.println("Tuner screen: instrument \"" + spinner.getSelectedItem() + "\", strings "
                + labels + ", mode " + mode);

        assertEquals("Guitar, Standard", spinner.getSelectedItem().toString());
        assertEquals("E2 A2 D3 G3 B3 E4", labels);
        assertEquals(TunerManager.TunerMode.AUTO, mode);
    }
}
