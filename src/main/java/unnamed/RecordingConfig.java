/*
 * Holds what one recording needs, filled in two steps. The Builder's constructor stores the
 * screen-capture result code and data Intent. build reads the stored preferences, picks new target
 * and temp file names, creates a CameraConfig and computes the start delay. getMediaProjection
 * later turns the stored consent into a MediaProjection. All fields are public and mutable.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.ixvevex.screenrecorder.AppHelper;

import java.io.File;

/**
 * One recording's settings, read from the preferences when it is built, with the screen-capture
 * consent (result code and data) the projection is made from. The engine writes tempFile, which
 * becomes targetFile in the recordings folder when the recording stops.
 */
public class RecordingConfig {
    /**
     * The delayed-start time in ms (RECORDING_START_DELAY is in seconds) of the last built config.
     */
    public static long startDelay;
    public File targetFile;
    public File tempFile;
    public boolean recordFace;
    public boolean delayedStart;
    public boolean showBanner;
    public boolean stopOnShake;
    public boolean showTouches;
    public boolean audioEnabled;
    public CameraConfig cameraConfig;
    public int resultCode;
    public Intent data;
    public long maxDuration;

    public long getMaxDuration() {
        return maxDuration;
    }

    public MediaProjection getMediaProjection(MediaProjectionManager manager) {
        // Each call asks the manager for a projection from the same stored result code and Intent.
        return manager.getMediaProjection(resultCode, data);
    }

    public enum RecordingState {
        RECORDING,
        FINISHED
    }

    public static class Builder {
        public final Context context;
        /**
         * build fills in and returns this same instance, so calling build twice refreshes and
         * returns one shared config.
         */
        public final RecordingConfig config = new RecordingConfig();

        public Builder(Context context, int resultCode, Intent data) {
            this.context = context;
            config.resultCode = resultCode;
            config.data = data;
        }

        /**
         * In ms; zero or less records without a time limit.
         */
        public Builder setMaxDuration(long maxDuration) {
            config.maxDuration = maxDuration;
            return this;
        }

        public RecordingConfig build() {
            AppPreferences preferences = AppPreferences.getInstance();
            File folder = StorageHelper.getRecordingFolder();
            config.targetFile = AppHelper.getNewRecordingFile(folder.getAbsolutePath());
            // The temp file lies in a temp subfolder of the recordings folder, named the same way
            // as the target file.
            config.tempFile = AppHelper.getNewRecordingFile(new File(folder, "temp").getAbsolutePath());
            config.audioEnabled = preferences.getBoolean(AppPreferences.PrefKey.RECORD_AUDIO, false);
            config.recordFace = preferences.getBoolean(AppPreferences.PrefKey.RECORD_FACE, false);
            config.showBanner = preferences.getBoolean(AppPreferences.PrefKey.SHOW_VIDEO_BANNER_TEXT_NEW, false);
            config.stopOnShake = preferences.getBoolean(AppPreferences.PrefKey.STOP_ON_SHAKE, false);
            config.showTouches = preferences.getBoolean(AppPreferences.PrefKey.SHOW_TOUCHES, false);
            // The preference is a string of seconds: "3" gives 3000 ms, and a non-numeric string
            // makes parseInt throw NumberFormatException. The result goes into the static field,
            // so each build overwrites it for every config.
            startDelay = Integer.parseInt(preferences.getString(AppPreferences.PrefKey.RECORDING_START_DELAY, "0")) * 1000L;
            // A delay of zero or less means the recording starts at once.
            config.delayedStart = startDelay > 0;
            config.cameraConfig = new CameraConfig(context);
            return config;
        }
    }
}
