/*
 * Shows a splash layout in a full-screen overlay window. The constructor immediately adds an empty
 * FrameLayout to the WindowManager and places the inflated splash inside it, hidden. Attaching
 * this view to a window makes the splash visible. Detaching starts the fade-out, hides the splash
 * and then removes the whole overlay window. The attach listener is the only link between this
 * view's attach state and the overlay's lifecycle.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixvevex.screenrecorder.R;

public class CreatedBySplashView extends View {
    public final Animation  fadeOutAnimation;
    public final WindowManager windowManager;
    public final ViewGroup  splashView;
    public final ViewGroup  overlayContainer;
    public OnAttachStateChangeListener attachListener;

    public CreatedBySplashView(Context context) {
        super(context);

        // The callbacks read splashView and fadeOutAnimation, which are assigned later in the
        // constructor; this works because the callbacks only run after construction ends.
        attachListener = new OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) {
                DeviceHelper.log("CreatedBySplash", "Atatched");
                splashView.setVisibility(View.VISIBLE);
            }

            public void onViewDetachedFromWindow(View v) {
                splashView.startAnimation(fadeOutAnimation);
                splashView.setVisibility(View.GONE);
                // Detaching takes down the whole overlay window added in the constructor, once the
                // fade-out has run.
                splashView.postDelayed(() -> windowManager.removeView(overlayContainer), fadeOutAnimation.getDuration());
            }
        };
        addOnAttachStateChangeListener(attachListener);

        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        overlayContainer = new FrameLayout(context);

        // The overlay window goes on screen as soon as the view is constructed, whether or not
        // this view is ever attached.
        windowManager.addView(overlayContainer, getLayoutParams());

        // A null root means the layout file's root layout_ attributes are not applied. The root
        // must be a RelativeLayout, or the cast throws.
        splashView = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.created_by_splash, null);
        splashView.setVisibility(View.GONE);

        overlayContainer.addView(splashView);
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the overlay go to
        // the windows beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Activity;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        return params;
    }
}
