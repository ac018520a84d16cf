package net.obmetra.zdravo.habitizer_library.ui.widgets.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Settings entry that has the host ({@link IExportImport}) export the database.
 */
public class ExportPreference extends Preference {

    public ExportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        ((IExportImport) getContext()).exportDatabase();
    }
}
