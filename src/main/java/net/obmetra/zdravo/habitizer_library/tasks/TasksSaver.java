/*
 * Groups the export, import and lite-import work objects in public fields.
 */
package net.obmetra.zdravo.habitizer_library.tasks;

public class TasksSaver {

    public ExportWork exportWork;
    public ImportWork importWork;
    public ImportLiteWork importLiteWork;
}
