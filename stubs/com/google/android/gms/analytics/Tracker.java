// Stand-in for Google Analytics' Tracker (Google's service cannot be reached here): hits are logged on the device only.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> hit) {
        Log.d("Tracker", String.valueOf(hit));
    }
}
