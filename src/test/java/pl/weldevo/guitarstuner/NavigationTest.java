package pl.weldevo.guitarstuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.netigenapi.Billing;
import pl.weldevo.netigenapi.Ads;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends TunerTestSupport {

    private static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    /**
     * Job 2: without the permission the tuner asks for it; a denial shows the explanation, a
     * grant starts listening.
     */
    @Test
    public void microphonePermissionIsAskedFor() {
        TunerActivity tuner = startFromLauncher().get();
        ShadowActivity.PermissionsRequest request = shadowOf(tuner).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        tuner.onRequestPermissionsResult(request.requestCode, MICROPHONE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(snackbarTexts(tuner).contains(tuner.getString(StringIds.permissionExplanation)));
        assertFalse(isListening());

        grantMicrophone();
        tuner.onRequestPermissionsResult(request.requestCode, MICROPHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(isListening());
    }

    /**
     * Job 2: when an explanation is due, a dialog gives it and asks again; when the permission is
     * denied for good, a dialog opens this app's system settings.
     */
    @Test
    public void rationaleAndPermanentDenialShowDialogs() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        TunerActivity tuner = startFromLauncher().get();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(null, shadowOf(tuner).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(tuner).getLastRequestedPermission();

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        tuner.onRequestPermissionsResult(request.requestCode, MICROPHONE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settingsDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settingsDialog != rationale);
        settingsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(tuner).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:pl.weldevo.guitarstuner", opened.getData().toString());
    }

    /**
     * Job 9: the drawer lists its items in order and each opens what it names; a paid state
     * shows Upgrade and no Support; the menu key and the toggle open and close it.
     */
    @Test
    public void drawerItemsOpenWhatTheyName() {
        grantMicrophone();
        ActivityController<TunerActivity> controller = startFromLauncher();
        TunerActivity tuner = controller.get();
        assertEquals(List.of("Settings", "Support", "Unlock", "Share", "About"), drawerItems(tuner));

        DrawerLayout drawer = tuner.findViewById(ViewIds.rootLayout);
        tuner.findViewById(ViewIds.drawerToggleId).performClick();
        drawFrames(tuner);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        tuner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        drawFrames(tuner);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        clickItem(tuner, 1);
        assertEquals("https://play.google.com/store/apps/details?id=pl.weldevo.guitarstuner",
                shadowOf(tuner).getNextStartedActivity().getDataString());
        clickItem(tuner, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Billing.isPaid());
        clickItem(tuner, 3);
        Intent chooser = shadowOf(tuner).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        clickItem(tuner, 4);
        TextView about = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Tuner 1.0", about.getText().toString());
        clickItem(tuner, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(tuner).getNextStartedActivity().getComponent().getClassName());

        Billing.setPaid(true);
        Ads.setMoreAppsUrl("https://example.org/apps");
        controller.pause().resume();
        assertEquals(List.of("Settings", "Upgrade", "Share", "About", "More apps"), drawerItems(tuner));
        clickItem(tuner, 4);
        assertEquals("https://example.org/apps", shadowOf(tuner).getNextStartedActivity().getDataString());
    }

    /**
     * The drawer slides while the screen draws: a second of frames.
     */
    private static void drawFrames(TunerActivity tuner) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            tuner.getWindow().getDecorView().draw(canvas);
        }
    }

    private static List<String> drawerItems(TunerActivity tuner) {
        ListView list = tuner.findViewById(ViewIds.drawerList);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    private static void clickItem(TunerActivity tuner, int position) {
        ((ListView) tuner.findViewById(ViewIds.drawerList)).performItemClick(null, position, 0);
        idle();
    }
}
