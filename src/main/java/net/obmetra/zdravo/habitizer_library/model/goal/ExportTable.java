/*
 * Root object of the XML export, which bundles target goals, saved statistics, custom goals and
 * motivators with a file version attribute. The four-argument constructor takes the statistics as
 * a map from name to count and turns it into SavedStatistics entries through setSavedStatistics.
 * The empty constructor leaves every list null for the XML reader to fill.
 */
package net.obmetra.zdravo.habitizer_library.model.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ExportTable {

    /**
     * fileVersion starts at the same value 2 through its own separate literal, so the two must be
     * changed together.
     */
    public static final int CURRENT_VERSION = 2;

    @ElementList
    private List<TargetGoal> list;
    @ElementList
    private List<SavedStatistics> statistics;
    /**
     * Optional, so files without custom goals or motivators still load. list and statistics, by
     * contrast, are required.
     */
    @ElementList(required = false)
    private List<Goal> customlist;
    @ElementList(required = false)
    private List<Motivator> motivatorList;
    @Attribute
    private int fileVersion = 2;

    public ExportTable() {
    }

    /**
     * Konstruktor za trenutna ciljeva
     * @param list Lista trenutnih ciljeva
     * @param customlist Lista custom ciljeva
     * @param motivatorList Lista motivatora
     * @param savedStatistics Lista statistike
     */
    public ExportTable(List<TargetGoal> list, List<Goal> customlist, List<Motivator> motivatorList, Map<String, Integer> savedStatistics) {
        this.list = list;
        this.customlist = customlist;
        this.motivatorList = motivatorList;
        setSavedStatistics(savedStatistics);
    }

    public List<TargetGoal> getList() {
        return list;
    }

    public void setList(List<TargetGoal> list) {
        this.list = list;
    }

    public List<SavedStatistics> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<SavedStatistics> statistics) {
        this.statistics = statistics;
    }

    /**
     * Konverzija iz Mape u listu
     * @param savedStatistics Mapa statistike
     */
    public void setSavedStatistics(Map<String, Integer> savedStatistics) {
        // Replaces any earlier statistics list and needs a non-null map. Each entry becomes one
        // SavedStatistics built from its key and value, in the map's iteration order.
        statistics = new ArrayList<SavedStatistics>(savedStatistics.size());
        for (Map.Entry<String, Integer> e : savedStatistics.entrySet()) {
            statistics.add(new SavedStatistics(e.getKey(), e.getValue()));
        }
    }

    /**
     * No setter exists, so the motivator list is set only by the constructor or by XML reading.
     */
    public List<Motivator> getMotivatorList() {
        return motivatorList;
    }

    public List<Goal> getCustomlist() {
        return customlist;
    }

    public void setCustomlist(List<Goal> customlist) {
        this.customlist = customlist;
    }

    /**
     * Versija fajla.
     */
    public int getFileVersion() {
        return fileVersion;
    }

    /**
     * Upis vs. fajla.
     *
     * @param fileVersion Verzija.
     */
    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }
}
