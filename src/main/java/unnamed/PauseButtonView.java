/*
 * An ImageView that sets itself up as a floating pause button. The constructor sets the icon,
 * background, padding and accessibility label. It then stores window layout params that the caller
 * reads back with getLayoutParams when adding the view to WindowManager. The view never adds
 * itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvevex.screenrecorder.R;

/**
 * The pause button of the MediaCodec engine, an overlay window at the top end of the screen. Its
 * layout params are the window's, ready for WindowManager.addView.
 */
public class PauseButtonView extends ImageView {

    public PauseButtonView(Context context) {
        super(context);
        setImageResource(R.drawable.ic_pause_white_24dp);
        setBackgroundResource(R.drawable.pause_button_bg);
        // This is 12 dp in pixels, truncated: at a density of 2.75 it is 33 px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setContentDescription(context.getString(R.string.overlay_pause));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // END follows the layout direction, so in right-to-left languages the button sits at the
        // top left.
        params.gravity = Gravity.TOP | Gravity.END;
        setLayoutParams(params);
    }
}
