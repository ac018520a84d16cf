/*
 * A dialog preference that builds a fresh TimePicker each time the dialog opens and loads it from
 * the stored "HH:mm" string. On a positive close it stores the picked time back in that same form.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Time of day setting, stored as "HH:mm".
 */
public class TimePreference extends DialogPreference {

    private static final String DEFAULT_VALUE = "12:00";

    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        // Only the display follows the device's 12/24-hour setting; the stored hour is always in
        // the 0–23 range.
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The default "12:00" splits into hour 12 and minute 0.
        String[] time = getPersistedString(DEFAULT_VALUE).split(":");
        picker.setCurrentHour(Integer.parseInt(time[0]));
        picker.setCurrentMinute(Integer.parseInt(time[1]));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Locale.US keeps the digits ASCII; hour 9 and minute 5 become "09:05".
            String value = String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
            if (callChangeListener(value)) {
                persistString(value);
                setSummary(value);
            }
        }
    }
}
