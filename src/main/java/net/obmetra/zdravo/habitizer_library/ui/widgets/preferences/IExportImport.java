package net.obmetra.zdravo.habitizer_library.ui.widgets.preferences;

/**
 * Host of the settings that exports the database to a file and imports it back.
 */
public interface IExportImport {

    void exportDatabase();

    void importDatabase();
}
