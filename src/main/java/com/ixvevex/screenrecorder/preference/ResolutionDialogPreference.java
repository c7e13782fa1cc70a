/*
 * A settings entry whose dialog holds a seek bar for a resolution setting and shows the result as
 * a width-by-height label computed by ResolutionCalculator. The bar runs from 0 to maxValue -
 * minValue, and the value field holds progress while the dialog is open, with minValue added back
 * whenever the level is reported or saved. During a drag, the label shows the raw number through
 * the XML format string; when the touch ends, updateValueText replaces it with the computed size.
 * With no stored value, the initial level comes from DeviceHelper, based on the display's real
 * metrics.
 */
package com.ixvevex.screenrecorder.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvevex.screenrecorder.R;

import java.util.Locale;

import unnamed.DeviceHelper;
import unnamed.ResolutionCalculator;

@SuppressWarnings("FieldCanBeLocal")
public class ResolutionDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "ResolutionDialogPreference";

    public TextView valueTextView;
    /**
     * These are read from the same XML attributes; value holds progress (level minus minValue)
     * while the dialog is open and the absolute level after setValue.
     */
    public int maxValue, minValue, value, step;
    public String valueFormat;
    /**
     * Kept for building ResolutionCalculator and for reaching the window service.
     */
    public Context context;

    public ResolutionDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBarDialogPreference);
        maxValue = ta.getInteger(R.styleable.SeekBarDialogPreference_max, 0);
        minValue = ta.getInteger(R.styleable.SeekBarDialogPreference_min, 0);
        step = ta.getInteger(R.styleable.SeekBarDialogPreference_step, 1);
        valueFormat = ta.getString(R.styleable.SeekBarDialogPreference_format);
        ta.recycle();
    }

    /**
     * Persists newValue whenever persistence is on, and calls notifyChanged only when it differs
     * from the field, so repeating the same value does not refresh the UI.
     */
    public void setValue(int newValue) {
        if (shouldPersist()) {
            DeviceHelper.log(TAG, "setValue(): " + value);
            persistInt(newValue);
        }
        if (value != newValue) {
            value = newValue;
            notifyChanged();
        }
    }

    /**
     * Turns progress back into the absolute level and shows ResolutionCalculator's size for it,
     * such as "1280x720"; Locale.ENGLISH keeps the digits ASCII in any device locale.
     * valueTextView must already be set by onCreateDialogView.
     */
    public final void updateValueText() {
        int resValue = value + minValue;
        ResolutionCalculator resolutionCalculator = new ResolutionCalculator(context);
        Size size = resolutionCalculator.calculateSize(resValue, 2);
        valueTextView.setText(String.format(Locale.ENGLISH, "%dx%d", size.getWidth(), size.getHeight()));
    }

    public void onClick(DialogInterface dialog, int which) {
        // Other buttons do not save.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setValue(value + minValue);
        }
        super.onClick(dialog, which);
    }

    public View onCreateDialogView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.resolution_dialog_preference_layout, null);
        SeekBar seekbar = view.findViewById(R.id.seekbar);
        valueTextView = view.findViewById(R.id.valueText);
        // Example: with minValue 20 and a persisted 70, the progress is 50; a persisted level
        // below minValue is clamped to 0.
        value = getPersistedInt(value) - minValue;
        if (value < 0)
            value = 0;
        DeviceHelper.log(TAG, "onCreateDialogView() value: " + value);
        seekbar.setOnSeekBarChangeListener(this);
        seekbar.setKeyProgressIncrement(step);
        // Max is set before progress so that the progress is not clamped to the default maximum.
        seekbar.setMax(maxValue - minValue);
        seekbar.setProgress(value);
        // Shows the starting size at once rather than waiting for the first drag to end.
        updateValueText();
        return view;
    }

    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    public void onProgressChanged(SeekBar seekbar, int progress, boolean changedByUser) {
        if (changedByUser) {
            // Rounds to the nearest multiple of step: with step 10, progress 34 gives round(3.4) =
            // 3, so 30; a step below 1 keeps the raw progress.
            if (step >= 1)
                value = Math.round((float) progress / step) * step;
            else
                value = progress;
            String format;
            // With no format attribute, formatting the empty string yields an empty label until
            // onStopTrackingTouch fills in the size.
            if (valueFormat == null)
                format = "";
            else
                format = valueFormat;
            valueTextView.setText(String.format(format, String.valueOf(value + minValue)));
            // The listener sees the absolute level, and its boolean result is ignored.
            callChangeListener(value + minValue);
        }
    }

    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        DeviceHelper.log(TAG, "onSetInitialValue(): restoreValue ? " + restoreValue);
        // Real metrics include system decorations, so the default depends on the full physical
        // display size.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // Uses the persisted level when restoring, otherwise a default that DeviceHelper derives
        // from these metrics; the defaultValue argument is not used.
        setValue(restoreValue ? getPersistedInt(value) : DeviceHelper.getDefaultScreenSizePercentage(metrics).intValue());
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    /**
     * The size label is recomputed only when the touch ends; during the drag, the label shows the
     * formatted number instead.
     */
    public void onStopTrackingTouch(SeekBar seekbar) {
        updateValueText();
    }
}
