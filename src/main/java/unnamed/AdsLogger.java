/*
 * Writes verbose messages under the tag "Ads" only when Log2.isLoggable(2) holds and the
 * VERBOSE_LOGGING flag is true, and isLoggingEnabled gates both log methods.
 */
package unnamed;

import android.util.Log;

public final class AdsLogger extends Log2 {
    public static boolean isLoggingEnabled() {
        return Log2.isLoggable(2) && ConfigManager.getFlags().getValue(ConfigKeys.VERBOSE_LOGGING).booleanValue();
    }

    public static void logVerboseWithThrowable(String message, Throwable t) {
        if (isLoggingEnabled()) {
            Log.v("Ads", message, t);
        }
    }

    public static void logVerbose(String message) {
        if (isLoggingEnabled()) {
            Log.v("Ads", message);
        }
    }
}
