/*
 * Holds the category and goal lists read from an XML document, with each entry named category or
 * goal. Only getters exist, so the XML reader fills it.
 */
package net.obmetra.zdravo.habitizer_library.model.goal;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Table {

    @ElementList(entry = "category")
    private List<Category> categories;
    @ElementList(entry = "goal")
    private List<Goal> goals;

    public List<Category> getCategories() {
        return categories;
    }

    public List<Goal> getGoals() {
        return goals;
    }
}
