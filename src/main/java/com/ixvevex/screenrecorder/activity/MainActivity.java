package com.ixvevex.screenrecorder.activity;

import android.os.Bundle;

import com.ixvevex.screenrecorder.R;

import unnamed.BaseActivity;

/** The main screen. */
public class MainActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();
    }
}
