/*
 * Computes a recording size from the display's real metrics, which include the areas the system
 * bars cover. The size is scaled by a percentage and then swapped to match the requested
 * orientation.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

/**
 * Video size as a percentage of the real display size. Orientation 0 keeps the display's current
 * orientation, 1 gives a portrait size and 2 a landscape one.
 */
public class ResolutionCalculator {
    public final Context context;

    public ResolutionCalculator(Context context) {
        this.context = context;
    }

    /**
     * Each side is rounded down to an even number, since video encoders refuse odd sizes. Example:
     * 1080x1920 at 75 percent with orientation 2 gives 1440x810.
     */
    public Size calculateSize(int percent, int orientation) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // This is all integer math: 1080 * 75 / 100 = 810, which is already even, while 1081 at
        // 100 percent becomes 1080.
        int width = metrics.widthPixels * percent / 100 / 2 * 2;
        int height = metrics.heightPixels * percent / 100 / 2 * 2;
        // Orientation 0, or any value other than 1 and 2, never swaps the sides.
        if ((orientation == 1 && width > height) || (orientation == 2 && height > width)) {
            return new Size(height, width);
        }
        return new Size(width, height);
    }
}
