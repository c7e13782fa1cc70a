/*
 * Helpers for view transitions. snapshotView maps a view's bounds into a scene root's coordinates
 * and returns an ImageView laid out there. That ImageView shows a bitmap from captureBitmap, which
 * briefly moves a detached view into the root's overlay so it can be drawn. mergeAnimators
 * combines two optional animators. The API-level flags are read once, when the class loads.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TransitionUtils
{
    public static final boolean isApi19;
    public static final boolean isApi18;
    public static final boolean isApi28;

    static {
        final int sdkInt = Build.VERSION.SDK_INT;
        isApi19 = (sdkInt >= 19);
        isApi18 = (sdkInt >= 18);
        isApi28 = (sdkInt >= 28);
    }

    /**
     * The matrix first removes the parent's scroll, then maps the view to global coordinates and
     * back into viewGroup's local space. Mapping the view's size rectangle through it gives the
     * snapshot's bounds in viewGroup.
     */
    public static View snapshotView(final ViewGroup viewGroup, final View view, final View parent) {
        final Matrix matrix = new Matrix();
        matrix.setTranslate(-parent.getScrollX(), -parent.getScrollY());
        ViewTransforms.transformMatrixToGlobal(view, matrix);
        ViewTransforms.transformMatrixToLocal(viewGroup, matrix);
        final RectF rectF = new RectF(0.0f, 0.0f, (float)view.getWidth(), (float)view.getHeight());
        matrix.mapRect(rectF);
        final int left = Math.round(rectF.left);
        final int top = Math.round(rectF.top);
        final int right = Math.round(rectF.right);
        final int bottom = Math.round(rectF.bottom);
        final ImageView imageView = new ImageView(view.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final Bitmap captureBitmap = captureBitmap(view, matrix, rectF, viewGroup);
        // When no bitmap is captured, the ImageView stays empty but is still sized and placed.
        if (captureBitmap != null) {
            imageView.setImageBitmap(captureBitmap);
        }
        // 1073741824 is MeasureSpec.EXACTLY, so the ImageView is measured to exactly the rounded
        // bounds before being laid out there.
        imageView.measure(View.MeasureSpec.makeMeasureSpec(right - left, 1073741824), View.MeasureSpec.makeMeasureSpec(bottom - top, 1073741824));
        imageView.layout(left, top, right, bottom);
        return imageView;
    }

    public static Bitmap captureBitmap(final View view, final Matrix matrix, final RectF rectF, final ViewGroup viewGroup) {
        boolean viewDetached;
        boolean sceneRootAttached;
        // Before API 19 the view is treated as attached, and the overlay step below is skipped.
        if (isApi19) {
            viewDetached = !view.isAttachedToWindow();
            if (viewGroup != null) {
                sceneRootAttached = viewGroup.isAttachedToWindow();
            }
            else {
                sceneRootAttached = false;
            }
        }
        else {
            viewDetached = false;
            sceneRootAttached = false;
        }
        int childIndex;
        ViewGroup parent;
        // A detached view can only be drawn through an attached scene root. Without one the method
        // returns null. Otherwise the view's parent and index are saved, and the view is moved
        // into the root's overlay.
        if (isApi18 && viewDetached) {
            if (!sceneRootAttached) {
                return null;
            }
            parent = (ViewGroup)view.getParent();
            childIndex = parent.indexOfChild(view);
            viewGroup.getOverlay().add(view);
        }
        else {
            childIndex = 0;
            parent = null;
        }
        final int width = Math.round(rectF.width());
        final int height = Math.round(rectF.height());
        Bitmap bitmap = null;
        // A zero or negative size leaves the bitmap null, but the view is still restored to its
        // parent below.
        if (width > 0 && height > 0) {
            // Limit the bitmap to about one million pixels
            final float scale = Math.min(1.0f, 1048576.0f / (width * height));
            final int scaledWidth = Math.round(width * scale);
            final int scaledHeight = Math.round(height * scale);
            // The translate shifts the bounds' top-left to the origin before scaling, so the
            // drawing fits the bitmap.
            matrix.postTranslate(-rectF.left, -rectF.top);
            matrix.postScale(scale, scale);
            // On API 28 and later the view is recorded into a Picture and the bitmap is made from
            // it. Earlier levels draw directly into an ARGB_8888 bitmap.
            if (isApi28) {
                final Picture picture = new Picture();
                final Canvas beginRecording = picture.beginRecording(scaledWidth, scaledHeight);
                beginRecording.concat(matrix);
                view.draw(beginRecording);
                picture.endRecording();
                bitmap = Bitmap.createBitmap(picture);
            }
            else {
                bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                canvas.concat(matrix);
                view.draw(canvas);
            }
        }
        // Puts the view back in its original parent at its original index, undoing the overlay
        // move above.
        if (isApi18 && viewDetached) {
            viewGroup.getOverlay().remove(view);
            parent.addView(view, childIndex);
        }
        return bitmap;
    }

    /**
     * Returns the other animator when one is null, and null when both are. Only when both exist
     * does it wrap them in an AnimatorSet that plays them together.
     */
    public static Animator mergeAnimators(final Animator animator, final Animator animator2) {
        if (animator == null) {
            return animator2;
        }
        if (animator2 == null) {
            return animator;
        }
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[] { animator, animator2 });
        return set;
    }
}
