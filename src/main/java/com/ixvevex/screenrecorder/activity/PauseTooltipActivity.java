package com.ixvevex.screenrecorder.activity;

import android.os.Bundle;

import com.ixvevex.screenrecorder.R;

import unnamed.BaseActivity;

/** Tells what the on-screen pause button of the second capture engine does. */
public class PauseTooltipActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pause_tooltip);
        findViewById(R.id.ok).setOnClickListener(v -> finish());
    }
}
