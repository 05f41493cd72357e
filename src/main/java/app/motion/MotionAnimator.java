/*
 * Base class for view animators that read their motion settings from the target view's context
 * once, at construction. The easing curve and three durations are resolved through MotionUtils
 * from theme attributes, each call given a fixed fallback. Subclasses share the target view and
 * the durations.
 */
package app.motion;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

import res.AttrIds;

public abstract class MotionAnimator<V extends View> {
    protected final V target;
    protected final int longDuration;
    protected final int mediumDuration;
    protected final int shortDuration;
    private final TimeInterpolator interpolator;

    public MotionAnimator(V target) {
        this.target = target;
        Context context = target.getContext();
        // The fallback is a cubic Bezier with control points (0,0) and (0,1), which starts fast
        // and eases into its end.
        interpolator = MotionUtils.resolveInterpolator(context,
                AttrIds.motionEasing, PathInterpolatorCompat.create(0f, 0f, 0f, 1f));
        // Fallback durations are 300, 150 and 100, in whatever unit MotionUtils returns.
        longDuration = MotionUtils.resolveDuration(context,
                AttrIds.longMotionDuration, 300);
        mediumDuration = MotionUtils.resolveDuration(context,
                AttrIds.mediumMotionDuration, 150);
        shortDuration = MotionUtils.resolveDuration(context,
                AttrIds.shortMotionDuration, 100);
    }

}
