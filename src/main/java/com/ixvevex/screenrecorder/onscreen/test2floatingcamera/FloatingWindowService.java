/*
 * Android service that owns one FloatingWindow for its lifetime: it builds and shows the window
 * when created, destroys and releases it when destroyed, and passes configuration changes on to
 * it.
 */
package com.ixvevex.screenrecorder.onscreen.test2floatingcamera;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import unnamed.FloatingWindow;

public class FloatingWindowService extends Service {
    public FloatingWindow floatingWindow;

    @Override
    public void onCreate() {
        super.onCreate();
        this.floatingWindow = new FloatingWindow(this);
        this.floatingWindow.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.floatingWindow.destroy();
        this.floatingWindow = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("FloatingWindowService", "onConfigurationChanged(Configuration)");
        // Relies on onCreate having already built the window.
        this.floatingWindow.onConfigurationChanged(newConfig);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service only runs when started.
        return null;
    }
}
