package com.ixvevex.screenrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvevex.screenrecorder.intro.Intro;

import unnamed.AppPreferences;

/** The launcher: the intro until it is completed, then the main screen. */
public class RouterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean introCompleted = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.IS_INTRO_COMPLETED, false);
        startActivity(new Intent(this, introCompleted ? MainActivity.class : Intro.class));
        finish();
    }
}
