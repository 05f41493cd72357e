package permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for a set of runtime permissions and reports the outcome to the callbacks set with the
 * on... methods; each callback gets this requester first. Must be made before the activity
 * starts, because it registers for the activity result.
 */
public class PermissionRequester {

    public interface Granted {
        void onGranted(PermissionRequester permissions);
    }

    public interface Denied {
        void onDenied(PermissionRequester permissions, List<String> deniedPermissions);
    }

    public interface Rationale {
        void onRationale(PermissionRequester permissions, List<String> rationalePermissions);
    }

    public interface PermanentlyDenied {
        void onPermanentlyDenied(PermissionRequester permissions, List<String> permanentlyDeniedPermissions,
                                 boolean allPermissionsDenied);
    }

    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;
    private Granted granted;
    private Denied denied;
    private Rationale rationale;
    private PermanentlyDenied permanentlyDenied;

    public PermissionRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    }

    public PermissionRequester onGranted(Granted granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequester onDenied(Denied denied) {
        this.denied = denied;
        return this;
    }

    public PermissionRequester onRationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequester onPermanentlyDenied(PermanentlyDenied permanentlyDenied) {
        this.permanentlyDenied = permanentlyDenied;
        return this;
    }

    public boolean isGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Asks for the permissions that are missing. When the system says an explanation is due, the
     * rationale callback runs instead, and its dialog asks again.
     */
    public void request() {
        if (isGranted()) {
            if (granted != null)
                granted.onGranted(this);
            return;
        }

        List<String> rationalePermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission))
                rationalePermissions.add(permission);
        }

        if (!rationalePermissions.isEmpty() && rationale != null)
            rationale.onRationale(this, rationalePermissions);
        else
            launcher.launch(permissions);
    }

    public void showRationaleDialog(int titleId, int messageId, int okId) {
        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(okId, (dialog, which) -> launcher.launch(permissions))
                .show();
    }

    /**
     * The first button opens this app's page in the system settings, where the permissions can
     * still be granted.
     */
    public void showSettingsDialog(int titleId, int messageId, int settingsId, int cancelId) {
        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(settingsId, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(cancelId, null)
                .show();
    }

    /**
     * After a refusal, a permission for which the system shows no explanation any more was denied
     * for good.
     */
    private void onResult(Map<String, Boolean> results) {
        List<String> deniedPermissions = new ArrayList<>();
        List<String> permanentlyDeniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (Boolean.TRUE.equals(results.get(permission)))
                continue;
            deniedPermissions.add(permission);
            if (!activity.shouldShowRequestPermissionRationale(permission))
                permanentlyDeniedPermissions.add(permission);
        }

        if (deniedPermissions.isEmpty()) {
            if (granted != null)
                granted.onGranted(this);
        } else if (!permanentlyDeniedPermissions.isEmpty() && permanentlyDenied != null) {
            permanentlyDenied.onPermanentlyDenied(this, permanentlyDeniedPermissions,
                    permanentlyDeniedPermissions.size() == permissions.length);
        } else if (denied != null) {
            denied.onDenied(this, deniedPermissions);
        }
    }
}
