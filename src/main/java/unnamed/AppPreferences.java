/*
 * Wraps the app's default shared preferences in one lazily created instance and reads or writes
 * typed values keyed by PrefKey names. Each put opens an editor with beginEdit, writes one value,
 * and then applies it with commit, which clears the editor. While suspended is true, beginEdit and
 * commit both return without acting, so writes go into an already open editor and stay pending
 * until a commit after suspended is cleared.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvevex.screenrecorder.App;

public class AppPreferences {

    /**
     * Set on the first getInstance call and returned by every later one.
     */
    public static AppPreferences instance = null;
    public final SharedPreferences preferences;
    public boolean suspended = false;
    public SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            // The application context is used so that the stored preferences do not keep a
            // shorter-lived context alive.
            instance = new AppPreferences(App.getAppContext().getApplicationContext());
        }
        return instance;
    }


    /**
     * apply() updates memory at once and writes to disk in the background. Dropping the editor
     * afterwards lets the next beginEdit open a fresh one.
     */
    public final void commit() {
        if (!suspended && editor != null) {
            editor.apply();
            editor = null;
        }
    }

    /**
     * An editor that is already open is kept rather than replaced, so several puts made while
     * suspended collect in that one editor.
     */
    public final void beginEdit() {
        if (!suspended && editor == null) {
            editor = preferences.edit();
        }
    }


    /**
     * Keys are enum constant names; for example, KEEP_SCREEN_ON is stored under "KEEP_SCREEN_ON".
     */
    public boolean getBoolean(PrefKey key, boolean defaultValue) {
        return preferences.getBoolean(key.name(), defaultValue);
    }

    public int getInt(PrefKey key, int defaultValue) {
        return preferences.getInt(key.name(), defaultValue);
    }


    public String getString(PrefKey key, String defaultValue) {
        return preferences.getString(key.name(), defaultValue);
    }

    public void putInt(PrefKey key, int value) {
        beginEdit();
        editor.putInt(key.name(), value);
        commit();
    }

    public void putString(PrefKey key, String value) {
        beginEdit();
        editor.putString(key.name(), value);
        commit();
    }

    public void putBoolean(PrefKey key, boolean value) {
        beginEdit();
        editor.putBoolean(key.name(), value);
        commit();
    }

    /**
     * name() is used rather than ordinal(), so reordering constants is harmless, but renaming one
     * orphans its stored value.
     */
    public enum PrefKey {
        RECORDING_FOLDER,
        RECORDING_LOCATION,
        DEFAULT_MIC,
        RECORDING_START_DELAY,
        VIDEO_ORIENTATION,
        VIDEO_BANNER_TEXT,
        VIDEO_BANNER_TEXT_COLOR,
        VIDEO_BANNER_TEXT_BG_COLOR,
        RECORD_AUDIO,
        RECORD_FACE,
        SELECTED_LOCALE,
        MINIMIZE_ON_RECORD,
        VIDEO_BITRATE,
        VIDEO_FRAMERATE,
        AUDIO_BITRATE,
        SHOW_TOUCHES,
        STOP_ON_SLEEP,
        PROMO_NOTIFICATION,
        VIDEO_BANNER_TEXT_SIZE,
        STOP_ON_SHAKE,
        SORT_RECORDINGS_BY_ZA,
        SHOW_VIDEO_BANNER_TEXT_NEW,
        VIDEO_SIZE_PERCENT_NEW,

        USE_INTERNAL_PLAYER,
        SHOW_LOW_QUALITY_SHARING_WARNING,
        SHOW_VIDEOPLAYER_WARNING,
        KEEP_SCREEN_ON,
        SYSTEM_UI_CRASH_INFO_SHOWN_TIMES,
        USE_MINIMAL_INTERFACE,
        VIDEO_SIZE_AUTO,
        ALLOW_RESOLUTION_CHANGE,
        CAPTURE_ENGINE,
        FACECAM_WIDTH,
        FACECAM_HEIGHT,
        FACECAMERA_TRANSPARENCY,
        FACECAM_SIZE_SELECTION,
        SHOW_NOTIFICATION_ICON_ON_RECORD,
        IS_INTRO_COMPLETED,
        ANALYTICS_ENABLED,
        LATEST_VERSION_FROM_GCM_NOTIFICATION,
        CAPTURE_INTERNAL_AUDIO
    }
}
