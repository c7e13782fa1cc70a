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
    public int maxValue, minValue, value, step;
    public String valueFormat;
    public Context context;

    public ResolutionDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        valueTextView = null;
        maxValue = 0;
        minValue = 0;
        step = 0;
        valueFormat = null;
        value = 0;
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBarDialogPreference);
        maxValue = ta.getInteger(0, 0);
        minValue = ta.getInteger(1, 0);
        step = ta.getInteger(2, 1);
        valueFormat = ta.getString(3);
        ta.recycle();
    }

    public void setValue3(int i) {
        if (shouldPersist()) {
            DeviceHelper.log(TAG, (new StringBuilder()).append("setValue(): ").append(value).toString());
            persistInt(i);
        }
        if (value != i) {
            value = i;
            notifyChanged();
        }
    }

    public final void updateValueText() {
        // The label is computed from the stored value, not from the raw bar progress.
        int resValue = value + minValue;
        ResolutionCalculator resolutionCalculator = new ResolutionCalculator(context);
        Size size = resolutionCalculator.calculateSize(resValue, 2);
        valueTextView.setText(String.format(Locale.ENGLISH, "%dx%d", size.getWidth(), size.getHeight()));
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        // -1 is DialogInterface.BUTTON_POSITIVE. Other buttons do not save.
        if (i == -1) {
            int newVal = value + minValue;
            setValue3(newVal);
        }
        super.onClick(dialoginterface, i);
    }

    public View onCreateDialogView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.resolution_dialog_preference_layout, null);
        SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        valueTextView = (TextView) view.findViewById(R.id.valueText);
        value = getPersistedInt(value) - minValue;
        // Keeps progress non-negative when the persisted value is below minValue.
        if (value < 0)
            value = 0;
        DeviceHelper.log(TAG, (new StringBuilder()).append("onCreateDialogView() value: ").append(value).toString());
        seekbar.setOnSeekBarChangeListener(this);
        seekbar.setKeyProgressIncrement(step);
        seekbar.setMax(maxValue - minValue);
        seekbar.setProgress(value);
        // Fills the label once, since setProgress from code skips onProgressChanged.
        updateValueText();
        return view;
    }

    public Object onGetDefaultValue(TypedArray typedarray, int i) {
        return Integer.valueOf(typedarray.getInt(i, 0));
    }

    public void onProgressChanged(SeekBar seekbar, int value1, boolean changedByUser) {
        if (changedByUser) {
            if (step >= 1)
                value = Math.round((float) value1 / step) * step;
            else
                value = value1;
            // While dragging, the label shows the plain number through valueFormat. The width x
            // height text returns in onStopTrackingTouch.
            TextView textview = valueTextView;
            String s;
            // A missing format becomes "", which formats to empty text.
            if (valueFormat == null)
                s = "";
            else
                s = valueFormat;
            textview.setText(String.format(s, String.valueOf(value + minValue)));
            callChangeListener(Integer.valueOf(value + minValue));
        }
    }

    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        DeviceHelper.log(TAG, (new StringBuilder()).append("onSetInitialValue(): restoreValue ? ").append(restoreValue).toString());
        // Real metrics cover the full physical display, system bars included, so the default
        // follows the whole screen size.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // The XML default is not used. The fallback is derived from the display.
        setValue3(restoreValue ? getPersistedInt(value) : DeviceHelper.getDefaultScreenSizePercentage(metrics).intValue());
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        updateValueText();
    }
}
