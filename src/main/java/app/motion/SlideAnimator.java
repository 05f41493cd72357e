/*
 * Slide animator that lets the base class resolve easing and durations, then reads its start and
 * end offsets once, in pixels, from the target view's dimension resources.
 */
package app.motion;

import android.content.res.Resources;
import android.view.View;

import res.DimenIds;

public class SlideAnimator extends MotionAnimator<View> {
    private final float startOffset;
    private final float endOffset;

    public SlideAnimator(View target) {
        super(target);
        Resources resources = target.getResources();
        this.startOffset = resources.getDimension(DimenIds.slideStartOffset);
        this.endOffset = resources.getDimension(DimenIds.slideEndOffset);
    }
}
