// Stand-in for Firebase Analytics (Google's service cannot be reached here): events are logged on the device only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) Log.d("FirebaseAnalytics", name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Kept in memory only; the library keeps this setting across app restarts.
        this.enabled = enabled;
    }
}
