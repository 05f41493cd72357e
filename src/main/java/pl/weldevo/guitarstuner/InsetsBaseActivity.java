/*
 * Keeps a screen's root view clear of the system bars. handleInsets installs a listener that
 * copies the bar insets into the view's top and bottom margins and then consumes them, so child
 * views receive none. The content view must be set first, because the view is looked up by id, and
 * its layout params must be margin params for the cast to succeed.
 */
package pl.weldevo.guitarstuner;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

class InsetsBaseActivity extends AppCompatActivity {
    void handleInsets(int baseViewId) {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(baseViewId), (view, windowInsetsCompat) -> {
            Insets systemInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams currentLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            currentLayoutParams.bottomMargin = systemInsets.bottom;
            currentLayoutParams.topMargin = systemInsets.top;
            view.setLayoutParams(currentLayoutParams);

            return WindowInsetsCompat.CONSUMED;
        });
    }
}
