/*
 * Shows a full-screen splash overlay held in its own window. The constructor adds an empty
 * FrameLayout to the WindowManager and places the inflated splash layout in it, hidden. This view
 * itself is not the one added to the window. Its attach listener, the public fade-out animation
 * and window manager, and the static accessors for the container and splash view let other code
 * reveal and remove the overlay.
 */
package com.ixvevex.screenrecorder.onscreen;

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

import unnamed.SplashAttachListener;

public class CreatedBySplash extends View {
    private final ViewGroup container;
    private final ViewGroup splashView;
    public final Animation fadeOutAnimation;
    public final WindowManager windowManager;

    public CreatedBySplash(Context context) {
        super(context);
        // attachListener is assigned by its field initializer before this line runs.
        this.addOnAttachStateChangeListener(attachListener);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        container = new FrameLayout(context);
        // The overlay window exists as soon as the view is constructed, before any attach.
        windowManager.addView(container, createLayoutParams());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout root's layout attributes are not applied; the root must be
        // a RelativeLayout or the cast throws.
        splashView = (RelativeLayout) inflater.inflate(R.layout.created_by_splash, null);
        // Hidden so that the window shows nothing until the splash is made visible.
        splashView.setVisibility(View.GONE);
        container.addView(splashView);
    }

    private OnAttachStateChangeListener attachListener = new SplashAttachListener(this);

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return createLayoutParams();
    }

    public static ViewGroup getContainer(CreatedBySplash splash) {
        return splash.container;
    }

    public static ViewGroup getSplashView(CreatedBySplash splash) {
        return splash.splashView;
    }

    public static WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android 8 on, only the application-overlay type is accepted for app windows.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        // Window entry and exit use the system activity animations.
        params.windowAnimations = android.R.style.Animation_Activity;
        // Fills the whole screen, unlike the banner's wrap-content window.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        return params;
    }

}
