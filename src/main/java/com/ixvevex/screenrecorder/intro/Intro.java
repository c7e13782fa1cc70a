/*
 * Runs the first-launch introduction: a policy slide followed by a setup slide. The skip button is
 * hidden, so the done button is the only way out that stores IS_INTRO_COMPLETED as true.
 * onDonePressed then opens MainActivity and finishes this activity, so back does not return to the
 * introduction.
 */
package com.ixvevex.screenrecorder.intro;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.MainActivity;

import unnamed.AppPreferences;
import androidx.core.content.ContextCompat;
import unnamed.SetupSlideFragment;
import unnamed.PolicySlideFragment;

public class Intro extends AppIntro {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSkipButton(false);
        setProgressButtonEnabled(true);
        setDoneText(getText(R.string.finish));
        setBarColor(ContextCompat.getColor(this, R.color.appColorPrimary));
        setSeparatorColor(ContextCompat.getColor(this, R.color.appColorPrimary));
        // Slides appear in the order they are added.
        addSlide(PolicySlideFragment.newInstance());
        addSlide(SetupSlideFragment.newInstance());
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.IS_INTRO_COMPLETED, true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

}
