/*
 * Holds the app's constants (preference keys, backend URLs, asset binary names and storage
 * folders) and wraps the default SharedPreferences with typed getters and savers. Each save
 * commits at once, synchronously, through one editor that lives as long as the object.
 */
package com.ixvevex.screenrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class AppSettings {
	public static final String VIDEO_BANNER_TEXT_SIZE = "VIDEO_BANNER_TEXT_SIZE";
	public static final String VIDEO_BANNER_TEXT_COLOR = "VIDEO_BANNER_TEXT_COLOR";
	public static final String VIDEO_BANNER_TEXT = "VIDEO_BANNER_TEXT";
	public static final String RATE_ME_CLICK_COUNT = "RATE_ME_CLICK_COUNT";
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String PROMO_NOTIFICATION = "PROMO_NOTIFICATION";
	public static final String STOP_ON_SLEEP = "STOP_ON_SLEEP";
	public static final String MINIMIZE_ON_RECORD = "MINIMIZE_ON_RECORD";
	public static final String RECORDING_START_DELAY = "RECORDING_START_DELAY";
	public static final String PACKAGE_NAME = "com.ixvevex.screenrecorder";
	public static final String RECORD_AUDIO = "RECORD_AUDIO";
	public static final String VIDEO_BITRATE = "VIDEO_BITRATE";
	public static final String BINARIES_EXTRACTED = "BINARIES_EXTRACTED";
	/**
	 * Action names for local broadcasts, scoped by the package name.
	 */
	public static final String GCM_BACKEND_REQUEST_COMPLETE_BROADCAST = PACKAGE_NAME
			+ ".broadcast.GCM_BACKEND_REQUEST_COMPLETE";
	public static final String GCM_SERVICE_ERROR = PACKAGE_NAME
			+ ".broadcast.GCM_SERVICE_ERROR";
	/**
	 * Base of the backend service; the register and unregister URLs below each append a method
	 * segment to it.
	 */
	private static final String GCM_SERVER_URL = "http://backend.example/GCMServer/GCMRegistartionReceiverService.asmx";
	public static final String GCM_SERVER_REGISTER_URL = GCM_SERVER_URL
			+ "/Register";
	public static final String GCM_SERVER_UNREGISTER_URL = GCM_SERVER_URL
			+ "/UnRegister";
	public static final String SELECTED_LOCALE = "SELECTED_LOCALE";

	public static String FFMPEG_BINARY_NAME_IN_ASSETS = "nll_ffmpeg";
	public static String SCREENRECORDER_BINARY_NAME_IN_ASSETS = "nll_screenrecorder";
	public static boolean SHOW_ADS = true;
	/**
	 * Folder paths are built once, when the class loads, from the external storage root. The
	 * thumbs and temp paths copy DEFAULT_RECORDING_FOLDER at that moment, so reassigning it later
	 * does not move them.
	 */
	public static String DEFAULT_RECORDING_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ScreenRecorder";

	public static String DEFAULT_SCREENSHOT_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath() +"/Pictures/Screenshots";

	public static String DISK_CACHE_SUBDIR = DEFAULT_RECORDING_FOLDER
			+ "/thumbs";
	public static String DEFAULT_RECORDING_FOLDER_TEMP = DEFAULT_RECORDING_FOLDER
			+ "/temp";
	String tag = getClass().getName();
	public static String ROOT_GRANTED = "ROOT_GRANTED";
	public static String PRO_PACKAGE_NAME = "com.ixvevex.screenrecorder.license";

	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Every save method reuses the one editor opened here.
	 */
	public AppSettings(Context context) {
		this.appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		this.prefsEditor = appSharedPrefs.edit();
	}

	/**
	 * The getters throw ClassCastException if the key holds a value of another type.
	 */
	public long getSettingLong(String key, long defaultReturn) {
		return appSharedPrefs.getLong(key, defaultReturn);
	}

	/**
	 * commit writes before it returns; its success flag is ignored.
	 */
	public void saveSettingLong(String key, long value) {
		prefsEditor.putLong(key, value);
		prefsEditor.commit();
	}

	/**
	 * Uses a fresh editor, with the same effect as removeSetting.
	 */
	public void clearSetting(String key) {
		appSharedPrefs.edit().remove(key).commit();
	}

	public String getSettingString(String key, String defaultReturn) {
		return appSharedPrefs.getString(key, defaultReturn);
	}

	public void saveSettingString(String key, String value) {
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	/**
	 * The Integer default is unboxed, so a null default throws NullPointerException;
	 * getSettingBoolean has the same rule.
	 */
	public Integer getSettingInt(String key, Integer defaultReturn) {
		return appSharedPrefs.getInt(key, defaultReturn);
	}

	public void saveSettingInt(String key, Integer value) {
		prefsEditor.putInt(key, value);
		prefsEditor.commit();
	}

	public Boolean getSettingBoolean(String key, Boolean defaultReturn) {
		return appSharedPrefs.getBoolean(key, defaultReturn);
	}

	public void saveSettingBoolean(String key, Boolean value) {
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}

	public void removeSetting(String key) {
		prefsEditor.remove(key);
		prefsEditor.commit();
	}
}
