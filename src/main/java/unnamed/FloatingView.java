/*
 * Shows a draggable overlay view in its own system window and keeps its position in the
 * WindowManager layout params. Adding and removing are posted to the main looper, and each attach
 * or detach plays an inflated animator. A drag moves the window by the finger's raw offset from
 * where the press began. On release it can glide to the nearer side edge through
 * WallStickAnimator, and a short press is reported to the callback. setViewParams must be called
 * before the view is shown or touched, because adding, moving and the animator all read those
 * params.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixvevex.screenrecorder.R;

public class FloatingView extends FrameLayout {
    /**
     * Rightmost x the window may take, which is the screen width minus this view's width. It is
     * recomputed on each ACTION_DOWN.
     */
    public int maxX;
    public boolean stickToWall = false;
    public boolean moveOnTouch = true;
    /**
     * Time of the last ACTION_DOWN in milliseconds, used on ACTION_UP to tell a click from a drag.
     */
    public long pressTime;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN. Each move is measured from these.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Window position at ACTION_DOWN. Each move sets the position to this value plus the finger's
     * offset, so rounding never builds up.
     */
    public int startX;
    public int startY;
    public FloatingViewCallback callback;
    /**
     * Uses the main looper in its constructor, so the glide frames run on the UI thread.
     */
    public WallStickAnimator wallAnimator = new WallStickAnimator();
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;

    public FloatingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Static entry point that lets the inner WallStickAnimator move its outer view.
     */
    public static void moveFloatingBy(FloatingView floatingView, float moveX, float moveY) {
        floatingView.moveBy(moveX, moveY);
    }

    private void addToWindow(FloatingView floatingView) {
        getWindowManager().addView(floatingView, floatingView.getViewParams());
    }

    /**
     * The attachment check makes a second removal, or a removal before the add has run, do
     * nothing.
     */
    private void removeFromWindow(FloatingView floatingView) {
        if (floatingView.isAttachedToWindow())
            getWindowManager().removeView(floatingView);
    }

    /**
     * Posting to the main looper lets show be called from any thread. The add then runs on a later
     * pass of the UI thread.
     */
    public final void postAddView(final FloatingView floatingView) {
        new Handler(Looper.getMainLooper()).post(() -> addToWindow(floatingView));
    }

    public final void postRemoveView(final FloatingView floatingView) {
        new Handler(Looper.getMainLooper()).post(() -> removeFromWindow(floatingView));
    }

    /**
     * Builds wrap-content params for an overlay that does not take key focus.
     * TYPE_APPLICATION_OVERLAY is used from Android O on, and TYPE_SYSTEM_ERROR before that.
     */
    public WindowManager.LayoutParams createLayoutParams(int x, int y, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        return params;
    }

    /**
     * Sends the window to x 0 if its left edge is left of the middle of the allowed range,
     * otherwise to maxX. Example: maxX 880 gives a middle of 440, so x 300 glides to 0 and x 500
     * glides to 880. Nothing happens unless sticking was enabled with setShouldStickToWall.
     */
    public void stickToWall() {
        if (stickToWall) {
            int middle = maxX / 2;
            float targetX = getViewParams().x < middle ? 0 : maxX;
            wallAnimator.start(targetX, getViewParams().y);
        }


    }

    public void addView() {
        postAddView(this);
    }

    public void removeView() {
        postRemoveView(this);
    }

    public void show() {
        addView();
    }

    /**
     * Subclasses release what they hold (the face cam its camera) before the window is removed.
     */
    public void destroy() {
        removeView();
    }

    public void dismiss() {
        destroy();
    }

    /**
     * The int fields take float deltas through compound assignment, which truncates toward zero.
     * For example, x 10 moved by -2.7 becomes 7.
     */
    public final void moveBy(float x, float y) {
        getViewParams().x += x;
        getViewParams().y += y;
        getWindowManager().updateViewLayout(this, getViewParams());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        animateShow();
    }


    /**
     * Each call inflates a fresh AnimatorSet. The isInEditMode check skips the animation in a
     * layout editor preview.
     */
    public final void animateShow() {
        if (!isInEditMode()) {
            final AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.floating_layout_shown_animator);
            animatorSet.setTarget(this);
            animatorSet.start();
        }
    }

    public final void animateDown() {
        if (!isInEditMode()) {
            final AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.floating_layout_down_click_animator);
            animatorSet.setTarget(this);
            animatorSet.start();
        }

    }

    public final void animateUp() {
        if (!isInEditMode()) {
            final AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.floating_layout_up_click_animator);
            animatorSet.setTarget(this);
            animatorSet.start();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animateHide();
    }

    public final void animateHide() {
        if (!isInEditMode()) {
            final AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.floating_layout_hid_animator);
            animatorSet.setTarget(this);
            animatorSet.start();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With moving off, touches go straight to the FrameLayout handling, and no click callback
        // fires from here.
        if (!moveOnTouch) return super.onTouchEvent(event);

        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new press records where the window and finger start, refreshes maxX for
                    // the current screen, and stops any glide still running. Without that stop,
                    // the glide would keep fighting the drag.
                    startX = getViewParams().x;
                    startY = getViewParams().y;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    animateDown();
                    pressTime = System.currentTimeMillis();
                    computeMaxX();
                    wallAnimator.cancel();
                    break;
                case MotionEvent.ACTION_UP:
                    // The click test uses only elapsed time, under 150 ms, and not distance, so a
                    // very quick flick also counts as a click.
                    stickToWall();
                    animateUp();
                    // A short press counts as a click
                    if ((System.currentTimeMillis() - pressTime) < 150 && callback != null)
                        callback.onClick(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: pressed at raw (100, 200) with the window at (10, 20), a move to
                    // raw (130, 190) places the window at (40, 10).
                    final int newX = startX + (int) (event.getRawX() - downRawX);
                    final int newY = startY + (int) (event.getRawY() - downRawY);
                    getViewParams().x = newX;
                    getViewParams().y = newY;
                    getWindowManager().updateViewLayout(this, getViewParams());
                    break;
            }

        }
        return super.onTouchEvent(event);
    }

    /**
     * Uses the default display's full width from Display.getSize. The DisplayMetrics fetched above
     * play no part in the result.
     */
    public final void computeMaxX() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // getWidth is the laid-out width, so before the first layout it is 0 and maxX equals the
        // screen width.
        maxX = size.x - getWidth();
    }

    /**
     * Returns whatever setViewParams stored. Until that is called this is null, and moveBy, touch
     * moves and the glide would all fail when they read x.
     */
    public WindowManager.LayoutParams getViewParams() {
        return layoutParams;
    }

    public void setViewParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void setShouldStickToWall(boolean shouldStickToWall) {
        stickToWall = shouldStickToWall;
    }

    public void setMoveOnTouch(boolean shouldMoveOnTouch) {
        moveOnTouch = shouldMoveOnTouch;
    }

    public void setOnFloatingViewCallback(FloatingViewCallback callback) {
        this.callback = callback;
    }

    public interface FloatingViewCallback {
        void onClick(FloatingView floatingView);
    }

    /**
     * Glides the window toward a target over about 400 ms by reposting itself on the main looper,
     * one step per run. start or moveTo resets the clock, and cancel drops any pending step.
     */
    public class WallStickAnimator implements Runnable {
        public long startTime;
        public Handler handler;
        public float targetX, targetY;

        public WallStickAnimator() {
            handler = new Handler(Looper.getMainLooper());
        }

        public void start(float targetX, float targetY) {
            moveTo(targetX, targetY);
        }

        public final void moveTo(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            // The timestamp taken here is the zero point for the progress in run. Calling moveTo
            // again restarts the glide from the current position.
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        public final void cancel() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Stops quietly once the view is no longer in a window, so a glide left pending after
            // removal does not update a detached view.
            if (getRootView() != null && getRootView().getParent() != null) {
                // Progress is the elapsed time over 400 ms, capped at 1. At 1 the step covers the
                // whole remaining distance, so the window lands exactly on the target.
                float progress = Math.min(1, (System.currentTimeMillis() - startTime) / 400f);
                // Each step moves by the remaining distance times progress, not from the original
                // start. Example: at x 300 with target 0 and 100 ms elapsed, progress is 0.25, so
                // x moves by -75 to 225.
                float deltaX = (targetX - getViewParams().x) * progress;
                float deltaY = (targetY - getViewParams().y) * progress;
                moveFloatingBy(FloatingView.this, deltaX, deltaY);
                // Posting again until progress reaches 1 gives one step per message-loop pass and
                // ends the glide on the target.
                if (progress < 1) {
                    handler.post(this);
                }
            }
        }
    }
}
