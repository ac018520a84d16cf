/*
 * A dialog preference holding a picker limited to 1 through 500. Opening the dialog loads the
 * stored int, or 50 when none is stored; a positive close stores the picked value and shows it as
 * the summary.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import net.obmetra.zdravo.habitizer_library.R;
import net.simonvt.numberpicker.NumberPicker;

/**
 * Whole number setting picked with a number picker and stored as an int.
 */
public class NumberPreference extends DialogPreference {

    private static final int DEFAULT_VALUE = 50;
    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 500;

    private NumberPicker picker;

    public NumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.dialog_set_number);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker = (NumberPicker) view.findViewById(R.id.preference_number_picker);
        picker.setMinValue(MIN_VALUE);
        picker.setMaxValue(MAX_VALUE);
        // The picker field is set here, so onDialogClosed relies on the dialog having been bound
        // first.
        picker.setValue(getPersistedInt(DEFAULT_VALUE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // For example, picking 120 and pressing OK with an accepting change listener stores 120
        // and shows "120". Cancelling, or a listener that refuses, keeps the old value.
        if (positiveResult && callChangeListener(picker.getValue())) {
            persistInt(picker.getValue());
            setSummary(String.valueOf(picker.getValue()));
        }
    }
}
