package com.ixvevex.screenrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvevex.screenrecorder.R;

/** Shows a pushed or pulled message: the Subject, the Message, and the ExtraString (a link) below it. */
public class GCMAlertActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcm_alert);
        findViewById(R.id.gcm_alert_ok).setOnClickListener(v -> finish());
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        ((TextView) findViewById(R.id.gcm_alert_subject)).setText(intent.getStringExtra("Subject"));
        ((TextView) findViewById(R.id.gcm_alert_message)).setText(intent.getStringExtra("Message"));
        ((TextView) findViewById(R.id.gcm_alert_extra)).setText(intent.getStringExtra("ExtraString"));
    }
}
