/*
 * Edits an integer preference through a seek bar dialog whose scale starts at minValue: the bar
 * runs from 0 to maxValue minus minValue, and saving adds minValue back. Max, min, step and a
 * format string come from XML attributes. The real display size is read once so the dialog can
 * show the value as a percentage of screen width by height. The progress field holds the stored
 * value after setValue, but the bar offset while the dialog is open.
 */
package com.ixvevex.screenrecorder.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvevex.screenrecorder.R;

import unnamed.StyleableAttributes;

public class SeekBarDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar = null;
	private TextView valueText = null;
	private int maxValue = 0;
	private int minValue = 0;
	private int step = 0;
	private String valueFormat = null;
	private int progress = 0;
	private DisplayMetrics displayMetrics;

	public SeekBarDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttributes.SeekBarDialogPreference);

		// Missing attributes give max 0, min 0, step 1 and a null format.
		maxValue = a.getInteger(0, 0);
		minValue = a.getInteger(1, 0);
		step = a.getInteger(2, 1);
		valueFormat = a
				.getString(3);
		a.recycle();
		displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display;
		display = windowManager.getDefaultDisplay();

		display.getRealMetrics(displayMetrics);
	}

	public final int getValue() {
		// minValue is added only when progress is at or below it: with min 10, progress 5 gives 15
		// and progress 30 gives 30.
		return this.progress + ((this.progress <= minValue) ? minValue : 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		final String tag = "onSetInitialValue()";
		final String msg = tag + ": restoreValue ? " + restoreValue;

		this.setValue(restoreValue ? this.getPersistedInt(this.progress)
				: ((Integer) defaultValue).intValue());
	}

	private void setValue(int value) {
		// Persists on every call, while listeners are notified only when the value changes.
		if (this.shouldPersist()) {
			final String tag = "setValue()";
			final String msg = tag + ": " + this.progress;

			this.persistInt(value);
		}
		if (this.progress != value) {
			this.progress = value;
			this.notifyChanged();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected View onCreateDialogView() {
		View layout = LayoutInflater.from(this.getContext()).inflate(
				R.layout.seekbardialogpreference_layout, null);

		this.seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
		valueText = (TextView) layout.findViewById(R.id.valueText);

		// The stored value becomes a bar offset, clamped at 0: with min 20, a stored 10 gives -10,
		// so 0.
		this.progress = this.getPersistedInt(this.progress) - this.minValue;

		if (this.progress < 0) {
			this.progress = 0;
		}
		final String tag = "onCreateDialogView()";
		final String msg = tag + " value: " + this.progress;

		this.seekBar.setOnSeekBarChangeListener(this);
		this.seekBar.setKeyProgressIncrement(this.step);
		this.seekBar.setMax(this.maxValue - this.minValue);
		this.seekBar.setProgress(this.progress);
		int value = this.progress + this.minValue;
		// The value is a percent of screen size: 50 on a 1080x1920 display shows 540x960, with
		// integer division truncating.
		int boxW = (value * displayMetrics.widthPixels / 100) ;
		int boxH = (value * displayMetrics.heightPixels / 100) ;
		valueText.setText(String.format("%dx%d", boxW, boxH));
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromTouch) {
		if (fromTouch) {
			if (this.step > 0) {
				// Snaps to the nearest step: with step 5, raw 12 gives 10 and raw 13 gives 15.
				this.progress = Math.round((float) progress / this.step) * this.step;
			} else {
				this.progress = progress;
			}
			// The value is passed as a string, so the format needs %s; a null format shows empty
			// text.
			this.valueText
					.setText(this.valueFormat == null ? "" : String.format(
							this.valueFormat, String.valueOf(this.progress + this.minValue)));
			this.callChangeListener(this.progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Empty implementation
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release, the formatted text gives way to the pixel size.
		int value = this.progress + this.minValue;
		int boxW = (value * displayMetrics.widthPixels / 100) ;
		int boxH = (value * displayMetrics.heightPixels / 100) ;
		valueText.setText(String.format("%dx%d", boxW, boxH));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This one handles positive button click only
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Stores the absolute value, so dismissing with any other button keeps the saved
			// value.
			this.setValue(this.progress + this.minValue);
		}
		super.onClick(dialog, which);
	}
}
