package net.obmetra.zdravo.habitizer_library.ui.widgets.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Settings entry that has the host ({@link IExportImport}) import a database file.
 */
public class ImportPreference extends Preference {

    public ImportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        ((IExportImport) getContext()).importDatabase();
    }
}
