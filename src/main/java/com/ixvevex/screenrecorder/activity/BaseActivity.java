/*
 * Gives the app's activities shared startup behaviour: app settings are applied before the
 * superclass creation runs, the layout's toolbar can be installed as the action bar, and each
 * start reports the activity's canonical class name to ScreenTracker.
 */
package com.ixvevex.screenrecorder.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

import unnamed.ScreenTracker;

public abstract class BaseActivity extends AppCompatActivity {
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the settings are in place while the activity builds
        // itself.
        App.applySettings(this, App.getSettings());
        super.onCreate(savedInstanceState);
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
    }

    public void enableHomeButton() {
        m().b(true);
        m().c(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.trackScreen(getClass().getCanonicalName());
    }
}
