package net.obmetra.zdravo.habitizer_library.model.goal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Count of finished habits of one category, kept in the export file.
 */
@Root(name = "statistics")
public class SavedStatistics {

    @Attribute
    private String key;

    @Attribute
    private int count;

    public SavedStatistics() {
    }

    public SavedStatistics(String key, int count) {
        this.key = key;
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }
}
