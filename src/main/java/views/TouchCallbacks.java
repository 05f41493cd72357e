package views;

/**
 * Touches on a view, in the view's own coordinates.
 */
public interface TouchCallbacks {

    void onTouchDown();

    void onTouchUp(float x, float y);

    void onTouchMove(float x, float y);
}
