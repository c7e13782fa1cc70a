/*
 * Static device and formatting helpers for the app: capitalizing strings, cropping a bitmap to a
 * centered square, reading the version and device names, and choosing a default screen size
 * percentage from resolution and aspect ratio. Others format byte counts, check network state,
 * show a warning dialog on one Android release, write the show-touches system setting and open the
 * router screen. The class keeps no state of its own. showSystemUiCrashWarning keeps its counter
 * in AppPreferences, and setShowTouches writes to Settings.System.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.RouterActivity;

import java.util.Locale;

public class DeviceHelper {
    /**
     * Both null and empty input give an empty string. Otherwise only the first character is
     * upper-cased and the rest is left as it is, so "abc def" becomes "Abc def".
     */
    public static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Crops the centered square whose side is the shorter dimension. For a 1920x1080 bitmap, the
     * side is 1080, cropW is (1920-1080)/2 = 420 and cropH is clamped from -420 to 0. Columns 420
     * through 1499 are kept.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width)? height - ( height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight, null , true);
    }

    /**
     * Returns an empty string if the package info lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * getRealMetrics reports the full display size, including system decoration areas, and the
     * result goes to the DisplayMetrics overload.
     */
    public static Integer getDefaultScreenSizePercentage(Context context) {
        DisplayMetrics  displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
        return DeviceHelper.getDefaultScreenSizePercentage(displayMetrics);
    }

    /**
     * Starts at 100 and drops to 75 only when width times height is above 921600 (1280x720) and
     * the tall-ratio branch was not taken. For example, 1080x1920 gives 2073600, which means 75
     * unless its ratio resolves to one of the four tall ratios on API 24 or later. A 720x1280
     * screen gives exactly 921600 and stays at 100.
     */
    public static Integer getDefaultScreenSizePercentage(DisplayMetrics displayMetrics) {
        Integer defaultScreenSizePercentage = 100;
        final int actualResolution=(displayMetrics.widthPixels)*(displayMetrics.heightPixels);
        int lowResolutionLimit = 921600;//720p
        AspectRatio deviceAspectRatio = AspectRatioResolver.resolve(displayMetrics.widthPixels, displayMetrics.heightPixels);

        DeviceHelper.log("Helper", "getDefaultScreenSizePercentage displayMetrics.widthPixelsXdisplayMetrics.heightPixels " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
        // On API 24 and later, these four tall ratios keep 100 whatever the resolution.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (deviceAspectRatio == AspectRatio.RATIO_9_18 || deviceAspectRatio == AspectRatio.RATIO_9_18_5 || deviceAspectRatio == AspectRatio.RATIO_18_5_9 || deviceAspectRatio == AspectRatio.RATIO_18_9)) {
            DeviceHelper.log("Helper", "getDefaultScreenSizePercentage This is an odd aspect ratio device such as S8, S8+ or G6 on Android 7+. Return 100. Because 75% crashes");
        } else if (actualResolution > lowResolutionLimit) {
            defaultScreenSizePercentage = 75;
            DeviceHelper.log("Helper", "getDefaultScreenSizePercentage actual resolution (" + actualResolution + ") is larger than  low limit (" + lowResolutionLimit + "), return " + defaultScreenSizePercentage + " percent");
        } else {
            DeviceHelper.log("Helper", "getDefaultScreenSizePercentage actual resolution (" + actualResolution + ") is equal or smaller than  low limit (" + lowResolutionLimit + "), return " + defaultScreenSizePercentage + " percent");
        }
        return defaultScreenSizePercentage;
    }

    /**
     * If the model already starts with the manufacturer string, only the model is capitalized and
     * returned. Otherwise the capitalized manufacturer is prefixed with a space. The prefix check
     * is case-sensitive, and any exception yields an empty string.
     */
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Counts below one unit print as raw bytes. Otherwise exp is the whole-number logarithm of
     * size in the chosen base, and it picks the prefix letter; binary units add "i". For 1536, si
     * false gives exp 1, prefix "Ki" and "1.5 KiB", while si true gives 1536/1000 and "1.5 kB".
     * The decimal separator follows the default locale.
     */
    public static String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(),"%.1f %sB", size / Math.pow(unit, exp), prefix);
    }

    /**
     * True only when an active network exists and its type is Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isEmpty(String string) {
        return (string == null || string.length() == 0);
    }

    /**
     * Treats any non-null active network info as connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return (info != null);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    // No-op.
    public static void log(final String tag, final String msg) {
    }

    /**
     * Runs only on API 22. The stored count defaults to 1, and the dialog appears while the count
     * is 1 or 2. Each OK tap stores the count plus one, so two acknowledged showings reach 3 and
     * stop the dialog. Closing the dialog without OK leaves the count unchanged.
     */
    public static void showSystemUiCrashWarning(Context context) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) return;

        int timesShown = AppPreferences.getInstance().getInt(AppPreferences.PrefKey.SYSTEM_UI_CRASH_INFO_SHOWN_TIMES, 1);
        if (timesShown > 2) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.system_ui_crash)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    AppPreferences.getInstance().putInt(AppPreferences.PrefKey.SYSTEM_UI_CRASH_INFO_SHOWN_TIMES, timesShown + 1);
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Writes only on releases before API 23 and returns at once on later ones. A failing write,
     * such as one lacking permission, is caught and printed.
     */
    public static void setShowTouches(Context context, boolean showTouches) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        int value = showTouches ? 1 : 0;
        try {
            Settings.System.putInt(context.getContentResolver(), "show_touches", value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts RouterActivity with an explicit intent that carries no extras or flags.
     */
    public static void openRouter(Context context) {
        Intent routerIntent = new Intent(context, RouterActivity.class);
        context.startActivity(routerIntent);
    }
}
