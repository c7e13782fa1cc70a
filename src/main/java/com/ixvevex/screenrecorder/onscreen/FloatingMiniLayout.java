/*
 * Floating toolbar overlay with record, draw, recordings, settings and exit buttons. After
 * inflation, bindViews finds them inside the mini_scr_tools container and routes each click to a
 * private handler. The handler forwards to the MiniLayoutCallback, so clicks before setCallBack do
 * nothing. setRecording swaps the record icon and shows the draw button only while recording; it
 * relies on bindViews having set the buttons.
 */
package com.ixvevex.screenrecorder.onscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixvevex.screenrecorder.R;

import unnamed.DeviceHelper;
import unnamed.FloatingView;

public class FloatingMiniLayout extends FloatingView {


    public String logTag = "FloatingMiniLayout";
    public ImageButton drawButton;
    public ImageButton recordButton;

    /**
     * bindViews reads this to set the draw button's starting visibility, and setRecording writes
     * it.
     */
    public boolean recording = false;
    public FloatingMiniLayout.MiniLayoutCallback miniLayoutCallback;


    public interface MiniLayoutCallback {


        void onSettingsClick();

        void onRecordClick();

        void onDrawClick();

        void onExitClick();

        void onRecordingsClick();
    }


    public FloatingMiniLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Each handler checks for a callback, since setCallBack may not have been called yet.
     */
    private void onExitClick(View view) {
        if (miniLayoutCallback != null) miniLayoutCallback.onExitClick();

    }

    private void onRecordClick(View view) {
        if (miniLayoutCallback != null) miniLayoutCallback.onRecordClick();
    }

    private void onDrawClick(View view) {
        if (miniLayoutCallback != null) miniLayoutCallback.onDrawClick();
    }

    private void onRecordingsClick(View view) {
        if (miniLayoutCallback != null) miniLayoutCallback.onRecordingsClick();
    }

    private void onSettingsClick(View view) {
        if (miniLayoutCallback != null) miniLayoutCallback.onSettingsClick();
    }


    public final void bindViews() {
        LinearLayout scr_tools = findViewById(R.id.mini_scr_tools);

        recordButton = scr_tools.findViewById(R.id.overlay_startRec);
        recordButton.setOnClickListener(view -> onRecordClick(view));

        drawButton = scr_tools.findViewById(R.id.overlay_draw);
        //Hidden while not recording
        if (!recording) {
            drawButton.setVisibility(View.GONE);
        }
        drawButton.setOnClickListener(view -> onDrawClick(view));

        ((ImageButton) scr_tools.findViewById(R.id.overlay_recordings)).setOnClickListener(view -> onRecordingsClick(view));
        ((ImageButton) scr_tools.findViewById(R.id.overlay_settings)).setOnClickListener(view -> onSettingsClick(view));

        ((ImageButton) scr_tools.findViewById(R.id.overlay_exit)).setOnClickListener(view -> onExitClick(view));
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound here, once the children exist; before this call, recordButton and
        // drawButton are null.
        bindViews();
    }

    @Override
    public void show() {
        super.show();
    }

    //initialize properties and layout
    public final void initView() {
        setClickable(true);
        // Same START|TOP gravity as the camera overlay, but with 30 as the second argument instead
        // of 0.
        setViewParams(createLayoutParams(0, 30, Gravity.START | Gravity.TOP));
    }


    public void setCallBack(FloatingMiniLayout.MiniLayoutCallback callback) {
        miniLayoutCallback = callback;
    }


    public void setRecording(boolean recording) {
        DeviceHelper.log(logTag, "setRecording:  " + this.recording);
        this.recording = recording;

        // Shows the stop icon while recording and the record icon otherwise; the draw button
        // becomes VISIBLE or GONE to match.
        recordButton.setImageResource(this.recording == true ? R.drawable.ic_stop_white_24dp : R.drawable.ic_record_white_24dp);
        drawButton.setVisibility(recording == true ? View.VISIBLE : View.GONE);
    }

}
