package com.ixvevex.screenrecorder.activity;

import android.Manifest;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.ixvevex.screenrecorder.R;

import unnamed.BaseActivity;
import unnamed.CameraPermissionHelper;
import unnamed.SettingsFragment;

/** Hosts the settings and asks for the camera or microphone permission when their switch is turned on. */
public class SettingsActivity extends BaseActivity implements CameraPermissionHelper.CaptureListener {
    public SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar();
        configureActionBar();
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();
            getFragmentManager().beginTransaction().replace(R.id.settings_container, settingsFragment).commit();
        } else {
            settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.settings_container);
        }
    }

    @Override
    public void onRecordFaceEnabled() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRecordAudioEnabled() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refused permission turns its switch back off.
        settingsFragment.updateRecordingToggles();
    }
}
