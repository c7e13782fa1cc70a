package com.ixvevex.screenrecorder;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;

import java.util.Locale;

import unnamed.AppPreferences;

public class App extends Application {
    public static boolean pro;
    private static App instance;
    private Tracker tracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ACRA.init(this, new CoreConfigurationBuilder(this).setBuildConfigClass(BuildConfig.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        pro = AppHelper.isProLicenceInstaled(AppSettings.PRO_PACKAGE_NAME, this);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Settings getSettings() {
        return new Settings(PreferenceManager.getDefaultSharedPreferences(instance));
    }

    public static String getSelectedLocale() {
        return AppPreferences.getInstance().getString(AppPreferences.PrefKey.SELECTED_LOCALE, "");
    }

    /** Applies the language code to the context's resources; an empty code keeps the device's language. */
    public static void setLocale(Context context, String language) {
        if (TextUtils.isEmpty(language)) return;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) tracker = new Tracker();
        return tracker;
    }

    /** The flags the services keep in the default preferences. */
    public static final class Settings {
        private final SharedPreferences preferences;

        Settings(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void put(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
