package pl.weldevo.guitarstuner;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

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
        StringBuilder labels = new StringBuilder();
        int[] textIds = {ViewIds.guitarString1Text, ViewIds.guitarString2Text, ViewIds.guitarString3Text,
                ViewIds.guitarString4Text, ViewIds.guitarString5Text, ViewIds.guitarString6Text};
        for (int id : textIds) {
            TextView label = tuner.findViewById(id);
            if (((View) label.getParent()).getVisibility() == View.VISIBLE)
                labels.append(label.getText()).append(' ');
        }
        TunerManager.TunerMode mode = TunerManager.getInstance().getMode();
        System.out.println("Tuner screen: instrument \"" + spinner.getSelectedItem() + "\", strings "
                + labels.toString().trim() + ", mode " + mode);

        assertEquals("Guitar, Standard", spinner.getSelectedItem().toString());
        assertEquals("E2 A2 D3 G3 B3 E4", labels.toString().trim());
        assertEquals(TunerManager.TunerMode.AUTO, mode);
    }
}
