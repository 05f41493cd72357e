package views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards a view's touches to its TouchCallbacks.
 */
public class NoteTouchListener implements View.OnTouchListener {
    private final TouchCallbacks callbacks;

    public NoteTouchListener(TouchCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                callbacks.onTouchDown();
                return true;

            case MotionEvent.ACTION_MOVE:
                callbacks.onTouchMove(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_UP:
                callbacks.onTouchUp(event.getX(), event.getY());
                return true;
        }
        return false;
    }
}
