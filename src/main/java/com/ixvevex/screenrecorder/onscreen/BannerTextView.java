/*
 * Builds the floating banner shown over other apps. The constructor inflates the banner layout,
 * loads the fade animations, and styles the text from App settings for text, background color,
 * text color and size. createLayoutParams supplies the window parameters for adding the banner to
 * the WindowManager. An attach-state listener built with this view is registered in the
 * constructor.
 */
package com.ixvevex.screenrecorder.onscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

import java.util.Locale;

import unnamed.BannerAttachListener;

public class BannerTextView extends LinearLayout {

    private TextView bannerText;
    public final Animation fadeOutAnimation;
    public final Animation fadeInAnimation;

    public BannerTextView(Context context) {
        super(context);
        // Field initializers run right after super(), so attachListener is already set here even
        // though it is declared below.
        this.addOnAttachStateChangeListener(attachListener);
        inflate(context, R.layout.banner_text, this);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        bannerText = (TextView) findViewById(R.id.video_banner_text);
        int color = App.getSettings().getInteger("VIDEO_BANNER_TEXT_BG_COLOR", Color.parseColor(context.getResources().getString(R.color.appColorPrimary)));
        ((GradientDrawable) bannerText.getBackground()).setColor(color);
        bannerText.setText(App.getSettings().getString("VIDEO_BANNER_TEXT", context.getString(R.string.app_name)));
        bannerText.setTextColor(App.getSettings().getInteger("VIDEO_BANNER_TEXT_COLOR", Color.parseColor(context.getResources().getString(R.color.white))));
        // Size is stored as a string; non-numeric text throws NumberFormatException, and the
        // default gives 18sp.
        int fontSize = Integer.valueOf(App.getSettings().getString("VIDEO_BANNER_TEXT_SIZE", "18"));
        bannerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    private OnAttachStateChangeListener attachListener = new BannerAttachListener(this);

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Returns a new object on each call, so changes made to it do not reach the window.
        return createLayoutParams();
    }

    public static WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android 8 on, only the application-overlay type is accepted for app windows.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // The window takes no focus and lets touches outside it pass through; the layout flags
        // allow placement over the screen edges and decor.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // For a right-to-left default locale the banner sits bottom-right; otherwise it sits
        // bottom-left.
        final int screenPos = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT;
        params.gravity = Gravity.BOTTOM | screenPos; //at bottom of screen right or left depending on language
        return params;
    }
}
