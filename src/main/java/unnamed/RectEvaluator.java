/*
 * Interpolates each edge of a rectangle linearly for property animations, truncating each edge
 * toward zero.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator implements TypeEvaluator<Rect> {
    public Rect reusableRect;

    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        // For example, with a start left of 0, an end left of 10 and a fraction of 0.55, the
        // offset 10 * 0.55 = 5.5 truncates to 5.
        int left = startValue.left + ((int) ((endValue.left - startValue.left) * fraction));
        int top = startValue.top + ((int) ((endValue.top - startValue.top) * fraction));
        int right = startValue.right + ((int) ((endValue.right - startValue.right) * fraction));
        int bottom = startValue.bottom + ((int) ((endValue.bottom - startValue.bottom) * fraction));
        // Without reusableRect, each frame returns a new Rect. With it set, the same object is
        // overwritten and returned, so a caller must not keep it between frames.
        if (reusableRect == null) {
            return new Rect(left, top, right, bottom);
        }
        reusableRect.set(left, top, right, bottom);
        return reusableRect;
    }
}
