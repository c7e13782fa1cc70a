// Stand-in for the colour picker preference library (net.margaritov.preference.colorpicker, not served): picks from a palette.
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.Locale;

/** A preference that stores a colour int, picked in a dialog from a palette of colours. */
public class ColorPickerPreference extends Preference implements Preference.OnPreferenceClickListener {
    private static final int[] PALETTE = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.CYAN, Color.MAGENTA, Color.GRAY, Color.TRANSPARENT};
    private int value = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(this);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
        if (!restoreValue) persistInt(value);
        setSummary(toHex(value));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        CharSequence[] names = new CharSequence[PALETTE.length];
        for (int i = 0; i < PALETTE.length; i++) names[i] = toHex(PALETTE[i]);
        // Offers only the ten fixed palette colours as a plain list, unlike the library, whose
        // dialog lets the user pick any colour.
        new AlertDialog.Builder(getContext()).setTitle(getTitle())
                .setItems(names, (d, which) -> onColorChanged(PALETTE[which])).show();
        return false;
    }

    public void onColorChanged(int color) {
        if (callChangeListener(color)) {
            value = color;
            persistInt(color);
            setSummary(toHex(color));
        }
    }

    private static String toHex(int color) {
        return String.format(Locale.US, "#%08X", color);
    }
}
