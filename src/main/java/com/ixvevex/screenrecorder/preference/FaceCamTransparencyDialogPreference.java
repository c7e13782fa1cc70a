/*
 * A settings entry that opens a dialog with a seek bar for choosing an opacity level, and fades
 * the dialog itself as a live preview. The constructor reads max, min and step from XML
 * attributes. onCreateDialogView loads the persisted integer, shifts it by minValue into seek-bar
 * progress and applies it as alpha. onProgressChanged snaps each drag to the step, re-applies
 * alpha and notifies the change listener. The positive button adds minValue back and persists the
 * result through setValue.
 */
package com.ixvevex.screenrecorder.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.ixvevex.screenrecorder.R;

import unnamed.DeviceHelper;

public class FaceCamTransparencyDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /**
     * The constructor overwrites these from XML; the seek bar runs from 0 to maxValue - minValue,
     * so minValue is an offset that is added back whenever a level is reported or saved.
     */
    public int maxValue = 100;
    public int minValue = 0;
    public int step = 0;
    /**
     * Holds seek-bar progress (level minus minValue) from dialog creation until the positive
     * button; after setValue it holds the absolute level.
     */
    public int value = 0;
    public View dialogView;

    public FaceCamTransparencyDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        //retrieve custom attributes max, min and step
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBarDialogPreference);
        maxValue = ta.getInteger(R.styleable.SeekBarDialogPreference_max, 0);
        minValue = ta.getInteger(R.styleable.SeekBarDialogPreference_min, 0);
        // A step of 1 by default keeps every progress position reachable; a step of 0 or less
        // turns off snapping in onProgressChanged.
        step = ta.getInteger(R.styleable.SeekBarDialogPreference_step, 1);
        ta.getString(R.styleable.SeekBarDialogPreference_format);
        ta.recycle();   //ta is no longer used
    }

    /**
     * Maps a level on a 0 to 100 scale to a view alpha from 0.0 to 1.0; for example, 40 gives
     * 0.4f.
     */
    public float getConvertedValue(int value) {
        float alpha = value * 0.01f;
        DeviceHelper.log("TransparencyDialogPreference", "getConvertedValue() value: " + value + ", float value:" + alpha);
        return alpha;
    }

    /**
     * Persists the level whenever persistence is on, even if it is unchanged, but calls
     * notifyChanged only when the field actually differs.
     */
    public void setValue(int value) {
        if (shouldPersist()) {
            DeviceHelper.log("TransparencyDialogPreference", "setValue(): " + value);
            persistInt(value);
        }
        if (this.value != value) {
            this.value = value;
            notifyChanged();
        }
    }

    /**
     * Takes progress, adds minValue back to get the level, and sets the dialog's own alpha;
     * dialogView must already be set by onCreateDialogView.
     */
    public final void applyAlpha(int val) {
        float alpha = getConvertedValue(val + minValue);
        dialogView.setAlpha(alpha);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button saves; other buttons leave the persisted level as it was and
        // discard the preview with the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setValue(value + minValue);
        }
        super.onClick(dialog, which);
    }

    @Override
    public View onCreateDialogView() {
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.camera_opacity_dialog_preference_layout, null);
        SeekBar seekBar = dialogView.findViewById(R.id.seekbar);
        // Example: with minValue 10 and a persisted 60, the progress is 50; a persisted level
        // below minValue is clamped to progress 0.
        value = getPersistedInt(value) - minValue;  //load last persisted seekbar value, offset by minValue
        if (value < 0) value = 0;
        DeviceHelper.log("TransparencyDialogPreference", "onCreateDialogView() value: " + value);
        //init seekbar
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setKeyProgressIncrement(step);
        // Max is set before progress so that a progress above the default maximum is not clipped.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value);
        applyAlpha(value);
        return dialogView;
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int newValue, boolean changedByUser) {
        // Programmatic changes, such as setProgress in onCreateDialogView, are ignored here.
        if (changedByUser) {
            if (step >= 1)
                value = Math.round((float) newValue / step) * step;
            else
                value = newValue;
            DeviceHelper.log("TransparencyDialogPreference", "onProgressChanged() value: " + newValue);
            applyAlpha(value);
            // The listener receives the absolute level, and its boolean result is not used.
            callChangeListener(value + minValue);  //fire change event
        }
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        DeviceHelper.log("TransparencyDialogPreference", "onSetInitialValue(): restoreValue ? " + restorePersistedValue);
        // Uses the persisted level when restoring, otherwise the XML default returned by
        // onGetDefaultValue, and passes it through setValue.
        setValue(restorePersistedValue ? getPersistedInt(value - minValue) : (Integer) defaultValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }
}
