package com.ixvevex.screenrecorder.activity;

import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.RecordingsPickerFragment;

/**
 * Answers another app's GET_CONTENT or PICK for a video with RecordingsPickerFragment, which
 * returns the chosen recording's content URI.
 */
public class RecordingsPickerActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new RecordingsPickerFragment()).commit();
        }
    }
}
