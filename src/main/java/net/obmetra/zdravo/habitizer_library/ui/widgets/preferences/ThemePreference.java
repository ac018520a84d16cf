package net.obmetra.zdravo.habitizer_library.ui.widgets.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List of themes; choosing another theme has the settings' host ({@link IThemeSwitcher}) apply it.
 */
public class ThemePreference extends ListPreference {

    public ThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        String previous = getValue();
        super.onDialogClosed(positiveResult);
        if (positiveResult && getValue() != null && !getValue().equals(previous))
            ((IThemeSwitcher) getContext()).switchTheme();
    }
}
