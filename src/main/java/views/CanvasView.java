package views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View that hands its drawing to subclasses: onInit once when it is built, onCanvasReady when
 * its size is known (again when the size changes) and onDrawCanvas on each draw after that.
 */
public abstract class CanvasView extends View {
    private int canvasWidth;
    private int canvasHeight;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(attrs);
    }

    protected abstract void onInit(AttributeSet attrs);

    protected abstract void onCanvasReady();

    protected abstract void onDrawCanvas(Canvas canvas);

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        canvasWidth = width;
        canvasHeight = height;
        if (width > 0 && height > 0)
            onCanvasReady();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the size is known.
        if (canvasWidth > 0 && canvasHeight > 0)
            onDrawCanvas(canvas);
    }
}
