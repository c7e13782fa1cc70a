/*
 * Builds a banner view whose text, text colour, background colour and text size come from
 * AppPreferences, with app defaults. The view fades in when it is attached to a window and fades
 * out when it is detached. getLayoutParams returns window parameters for a translucent overlay
 * that takes no focus and sits at the bottom, on the locale's start side.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixvevex.screenrecorder.R;

import java.util.Locale;

public class BannerTextView extends LinearLayout
{
  public final Animation fadeInAnimation;
  public final Animation fadeOutAnimation;
  public View.OnAttachStateChangeListener attachStateListener;
  public TextView bannerText;
  public BannerTextView(Context context)
  {
    super(context);
    // The listener is registered before the animations are loaded. It only fires on a later
    // attach, and by then both final animation fields are set.
    attachStateListener = new View.OnAttachStateChangeListener()
    {
      @Override
      public void onViewAttachedToWindow(View view)
      {
        DeviceHelper.log("BannerTextView", "Atatched");
        startAnimation(fadeInAnimation);
      }
      
      @Override
      public void onViewDetachedFromWindow(View view)
      {
        startAnimation(fadeOutAnimation);
      }
    };
    addOnAttachStateChangeListener(attachStateListener);
    // Inflation must come before findViewById. The background of the inflated text view must be a
    // GradientDrawable, or the cast below throws ClassCastException.
    LinearLayout.inflate(context, R.layout.banner_text, this);
    fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
    fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    bannerText = findViewById(R.id.video_banner_text);
    ((GradientDrawable)bannerText.getBackground()).setColor(AppPreferences.getInstance().getInt(AppPreferences.PrefKey.VIDEO_BANNER_TEXT_BG_COLOR, ContextCompat.getColor(context, R.color.appColorPrimary)));
    bannerText.setText(AppPreferences.getInstance().getString(AppPreferences.PrefKey.VIDEO_BANNER_TEXT, context.getString(R.string.app_name)));
    bannerText.setTextColor(AppPreferences.getInstance().getInt(AppPreferences.PrefKey.VIDEO_BANNER_TEXT_COLOR, ContextCompat.getColor(context, R.color.white)));
    // The size preference is stored as a string and parsed here, with 18 sp as the default. A
    // non-numeric value throws NumberFormatException.
    bannerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.valueOf(AppPreferences.getInstance().getString(AppPreferences.PrefKey.VIDEO_BANNER_TEXT_SIZE, "18")));
  }
  
  @SuppressLint({"RtlHardcoded"})
  public static int getStartGravity()
  {
    int gravity;
    // Maps the default locale's direction to an absolute side. For example, a right-to-left locale
    // gives Gravity.RIGHT, and any other locale gives Gravity.LEFT.
    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
      gravity = Gravity.RIGHT;
    } else {
      gravity = Gravity.LEFT;
    }
    return gravity;
  }
  
  @Override
  public WindowManager.LayoutParams getLayoutParams()
  {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // From Android O on, overlay windows use TYPE_APPLICATION_OVERLAY. Older releases fall back to
    // TYPE_SYSTEM_ERROR.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }
    // The window is not focusable and not touch-modal, so key input and touches outside the banner
    // go to the windows behind it.
    params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    params.format = PixelFormat.TRANSLUCENT;
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.BOTTOM | getStartGravity();
    return params;
  }
}
