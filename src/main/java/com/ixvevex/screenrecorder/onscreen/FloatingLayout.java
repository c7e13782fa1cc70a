/*
 * A FrameLayout that is placed directly into the WindowManager as its own overlay window and moves
 * that window by rewriting its layout params. The touch path goes like this: ACTION_DOWN records
 * the window and finger positions, ACTION_MOVE sets the window to the start position plus the
 * total finger offset, and ACTION_UP can snap the window to a side edge through MoveAnimator and
 * may report a click. viewParams is shared by the touch code, moveBy, MoveAnimator and addView, so
 * it must be set through setViewParams (usually with createLayoutParams) before the view is added
 * or touched. Adding and removing are posted to the main thread.
 */
package com.ixvevex.screenrecorder.onscreen;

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
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixvevex.screenrecorder.R;

public class FloatingLayout extends FrameLayout {
    public WindowManager.LayoutParams viewParams;
    public WindowManager windowManager;
    /**
     * When true, releasing the view animates it to the left or right screen edge.
     */
    public boolean stickToWall = false;

    /**
     * Window position captured on ACTION_DOWN; each move adds the total finger offset to it rather
     * than summing per-event steps, so truncation never builds up.
     */
    public int startViewX;
    public int startViewY;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN.
     */
    public float touchRawX;
    public float touchRawY;
    /**
     * Time of ACTION_DOWN in milliseconds, used to tell a tap from a press.
     */
    public long lastTouchTime;
    /**
     * When false, touches skip all dragging logic and go straight to FrameLayout handling.
     */
    public boolean moveOnTouch = true;

    public void setOnFloatingViewCallback(OnFloatingViewCallback callback) {
        this.callback = callback;
    }

    public OnFloatingViewCallback callback;

    public void setShouldStickToWall(boolean shouldStickToWall) {
        this.stickToWall = shouldStickToWall;
    }


    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setWindowManager(WindowManager manager) {
        windowManager = manager;
    }

    /**
     * Compound assignment of a float into the int fields truncates: x 10 with deltaX 2.7 becomes
     * 12.
     */
    public final void moveBy(float deltaX, float deltaY) {
        WindowManager.LayoutParams params = getViewParams();
        params.x += deltaX;
        params.y += deltaY;
        getWindowManager().updateViewLayout(this, getViewParams());
    }

    /**
     * Largest x that keeps the whole view on screen; recomputed on every ACTION_DOWN and 0 before
     * the first one.
     */
    public int maxX;


    public FloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public FloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The shown animation plays on every attach, so it also runs each time addView's post
        // completes.
        playShownAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playHiddenAnimation();
    }

    public void setMoveOnTouch(boolean moveOnTouch) {
        this.moveOnTouch = moveOnTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!moveOnTouch) {
            return super.onTouchEvent(event);
        }


        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops any running snap so the animator does not fight the new drag.
                    startViewX = getViewParams().x;
                    startViewY = getViewParams().y;
                    touchRawX = event.getRawX();
                    touchRawY = event.getRawY();
                    playDownAnimation();
                    lastTouchTime = System.currentTimeMillis();
                    computeMaxX();
                    moveAnimator.stopMove();
                    break;
                case MotionEvent.ACTION_UP:
                    snapToWall();
                    playUpAnimation();
                    // A release within 150 ms of ACTION_DOWN counts as a click; the callback is
                    // optional.
                    if ((System.currentTimeMillis() - lastTouchTime) < 150) {
                        if (callback != null) {
                            callback.onViewClicked(this);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: the window starts at x 100, the finger went down at raw x 300 and
                    // is now at raw x 340, so the new x is 140.
                    int newX = startViewX + (int) (event.getRawX() - touchRawX);
                    int newY = startViewY + (int) (event.getRawY() - touchRawY);
                    getViewParams().x = newX;
                    getViewParams().y = newY;
                    getWindowManager().updateViewLayout(this, getViewParams());
                    break;
            }
        }
        // The superclass result is returned in every case, including the drag cases.
        return super.onTouchEvent(event);
    }

    public final void playShownAnimation() {
        if (!isInEditMode()) {
            // Each call inflates a new animator set; isInEditMode skips animation inside the
            // layout editor.
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.floating_layout_shown_animator);
            set.setTarget(this);
            set.start();
        }
    }

    public final void playHiddenAnimation() {
        if (!isInEditMode()) {
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.floating_layout_hid_animator);
            set.setTarget(this);
            set.start();
        }
    }

    public final void playDownAnimation() {
        if (!isInEditMode()) {
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.floating_layout_down_click_animator);
            set.setTarget(this);
            set.start();
        }
    }

    public final void playUpAnimation() {
        if (!isInEditMode()) {
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.floating_layout_up_click_animator);
            set.setTarget(this);
            set.start();
        }
    }

    /**
     * Display width minus the view's current width; for a 1080 px display and a 200 px view, maxX
     * is 880.
     */
    public final void computeMaxX() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxX = size.x - getWidth();
    }

    /**
     * The middle of the allowed range picks the side and y is kept. With maxX 880 the middle is
     * 440, so x 500 goes to 880 and x 300 goes to 0.
     */
    public void snapToWall() {
        if (stickToWall) {
            float destY = getViewParams().y;
            int middle = maxX / 2;
            float destX;
            if (getViewParams().x >= middle) {
                destX = maxX;
            } else {
                destX = 0;
            }
            moveAnimator.startMove(destX, destY);
        }
    }

    public interface OnFloatingViewCallback {

        void onViewClicked(FloatingLayout view);
    }

    public WindowManager.LayoutParams createLayoutParams(int x, int y, int gravity) {
        WindowManager.LayoutParams params;
        // Wrap-content overlay window. From Android O it uses the application overlay type and an
        // older system type below that. Not focusable, so key input stays with whatever lies under
        // it. The pixel format is transparent, and x and y count from the given gravity.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSPARENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        return params;
    }

    /**
     * Removes the view from the window on the main thread.
     */
    public void removeView() {
        postRemoveView(this);
    }

    /**
     * Adds the view to the window on the main thread.
     */

    public void addView() {
        postAddView(this);
    }

    public final void postAddView(final FloatingLayout view) {
        // Callers may be on any thread; the params are read when the runnable runs, not when it is
        // posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getWindowManager().addView(view, getViewParams());

            }
        });
    }

    public final void postRemoveView(final FloatingLayout view) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getWindowManager().removeView(view);
            }
        });
    }


    public WindowManager.LayoutParams getViewParams() {
        return viewParams;
    }

    public void setViewParams(WindowManager.LayoutParams params) {
        viewParams = params;
    }

    /**
     * One animator per layout, so startMove and stopMove always refer to the same pending
     * runnable.
     */
    public MoveAnimator moveAnimator = new MoveAnimator();

    /**
     * Moves the window toward a destination by reposting itself to the main handler until 400 ms
     * have passed since startMove.
     */
    class MoveAnimator implements Runnable {
        public Handler handler = new Handler(Looper.getMainLooper());
        public float destinationX;
        public float destinationY;
        public long startingTime;

        public final void startMove(float x, float y) {
            destinationX = x;
            destinationY = y;
            startingTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Stops once the view is no longer attached to a window, so no layout update is sent
            // for a removed view.
            if (getRootView() != null && getRootView().getParent() != null) {
                // Each frame moves by the elapsed fraction of the remaining gap. For example, with
                // x 500, destination 880 and progress 0.25, the delta is 95 and x becomes 595. At
                // progress 1 the full remaining gap is covered.
                float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);
                float deltaX = (destinationX - getViewParams().x) * progress;
                float deltaY = (destinationY - getViewParams().y) * progress;
                FloatingLayout.this.moveBy(deltaX, deltaY);
                // Reposts until the 400 ms have passed; the run at progress 1 is the last.
                if (progress < 1) {
                    handler.post(this);
                }
            }
        }

        /**
         * Drops any queued frame, leaving the window wherever the last frame put it.
         */
        public final void stopMove() {
            handler.removeCallbacks(this);
        }
    }

}
