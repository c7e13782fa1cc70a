package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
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
    // This listener only fires after construction finishes, so both animations are already
    // assigned when it runs.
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
    // Must come before findViewById, which finds nothing until banner_text has been inflated into
    // this view.
    LinearLayout.inflate(context, R.layout.banner_text, this);
    fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
    fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    bannerText = ((TextView)findViewById(R.id.video_banner_text));
    // The text view's background must be a GradientDrawable, or the cast below throws
    // ClassCastException.
    int i = AppPreferences.getInstance().getInt(AppPreferences.PrefKey.VIDEO_BANNER_TEXT_BG_COLOR, ContextCompat.getColor(context, R.color.appColorPrimary));
    ((GradientDrawable)bannerText.getBackground()).setColor(i);
    bannerText.setText(AppPreferences.getInstance().getString(AppPreferences.PrefKey.VIDEO_BANNER_TEXT, context.getString(R.string.app_name)));
    i = AppPreferences.getInstance().getInt(AppPreferences.PrefKey.VIDEO_BANNER_TEXT_COLOR, ContextCompat.getColor(context, R.color.white));
    bannerText.setTextColor(i);
    // The stored size is a string read as whole sp units; a non-integer value throws
    // NumberFormatException.
    bannerText.setTextSize(2, Integer.valueOf(AppPreferences.getInstance().getString(AppPreferences.PrefKey.VIDEO_BANNER_TEXT_SIZE, "18")).intValue());
  }
  
  @SuppressLint({"RtlHardcoded"})
  public static int getStartGravity()
  {
    int i;
    // In right-to-left locales the start side is the right edge, otherwise the left.
    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
      i = 5;
    } else {
      i = 3;
    }
    return i;
  }
  
  @Override
  public WindowManager.LayoutParams getLayoutParams()
  {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // API 26 and later use the application overlay window type; older releases use the earlier
    // system type.
    if (Build.VERSION.SDK_INT >= 26) {
      params.type = 2038;
    } else {
      params.type = 2010;
    }
    params.flags = 66344;
    params.format = -3;
    params.width = -2;
    params.height = -2;
    // Pins the banner to the bottom edge on the locale's start side.
    params.gravity = (0x50 | getStartGravity());
    return params;
  }
}
