package com.ixvevex.screenrecorder.activity;

import android.os.Bundle;

import com.ixvevex.screenrecorder.R;

import unnamed.BaseActivity;
import unnamed.ProVersionLauncher;

/** What the pro licence adds, with a button to buy it. */
public class ProVersionInformation extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_version);
        initToolbar();
        configureActionBar();
        setTitle(R.string.pro_version_title);
        findViewById(R.id.buy).setOnClickListener(v -> ProVersionLauncher.launchBuyMe(this));
    }
}
