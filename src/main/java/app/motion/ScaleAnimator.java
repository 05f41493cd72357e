/*
 * Scale animator that lets the base class resolve easing and durations, then reads its start
 * scale, end scale and pivot offset once from the target view's dimension resources. getDimension
 * returns each value in pixels for the current display.
 */
package app.motion;

import android.content.res.Resources;
import android.view.View;

import res.DimenIds;

public class ScaleAnimator extends MotionAnimator<View> {
    private final float startScale;
    private final float endScale;
    private final float pivotOffset;

    public ScaleAnimator(View target) {
        super(target);
        Resources resources = target.getResources();
        this.startScale = resources.getDimension(DimenIds.scaleStart);
        this.endScale = resources.getDimension(DimenIds.scaleEnd);
        this.pivotOffset = resources.getDimension(DimenIds.scalePivotOffset);
    }
}
