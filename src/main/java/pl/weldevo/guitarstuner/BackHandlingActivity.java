/*
 * Routes the system back action through an overridable hook: onCreate registers an always-enabled
 * callback tied to the activity's lifecycle, and that callback calls onActivityBackPressed, which
 * finishes the activity unless a subclass overrides it.
 */
package pl.weldevo.guitarstuner;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

public abstract class BackHandlingActivity extends InsetsBaseActivity {
    protected void onActivityBackPressed() {
        finish();
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onActivityBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }
}
