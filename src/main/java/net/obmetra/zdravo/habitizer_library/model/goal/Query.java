/*
 * Groups the Criteria of one Goal rule. ORMLite stores it with a goal_id link, and it is read and
 * written as XML with inline criteria entries. As in Goal, criteries serves XML and
 * criteriesForeign serves the database: setCriteriesForeign copies the list into the database
 * collection, and refresh rebuilds the list after reloading the row. Goal.refresh calls refresh on
 * each of its queries.
 */
package net.obmetra.zdravo.habitizer_library.model.goal;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@DatabaseTable
@Root
public class Query implements Serializable {

    public static final String QUERY = "query";
    public static final String ID_CRITERIA_LIST = "id_criteria";

    private static final long serialVersionUID = 4838371873552387111L;
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * This column is the back link on which Goal's foreign collection of queries is matched.
     */
    @DatabaseField(foreign = true, columnName = "goal_id")
    private Goal goal;
    /**
     * Inline with entry name criteria, so each Criteria appears directly as a criteria element
     * with no wrapping list element.
     */
    @ElementList(inline = true, entry = "criteria")
    private List<Criteria> criteries;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<Criteria> criteriesForeign;

    public void setCriteriesForeign() {
        // Each added criterion is inserted into the database under this query. The collection is
        // present only once ORMLite has assigned it.
        criteriesForeign.addAll(criteries);
    }

    public Goal getGoal() {
        return goal;
    }

    public void setGoal(Goal goal) {
        this.goal = goal;
    }

    public List<Criteria> getCriteries() {
        return criteries;
    }

    public void setCriteries(List<Criteria> criterie) {
        this.criteries = criterie;
    }

    public ForeignCollection<Criteria> getCriteriesForeign() {
        return criteriesForeign;
    }

    public void setCriteriesForeign(ForeignCollection<Criteria> criteriesForeign) {
        this.criteriesForeign = criteriesForeign;
    }

    public void refresh(AbsDatabaseHelper helper) throws SQLException {
        Dao<Query, Integer> qDao = helper.getQueryDao();
        qDao.refresh(this);
        // A fresh list, so repeated refreshes do not duplicate criteria. The criteria themselves
        // are not refreshed one by one.
        criteries = new ArrayList<Criteria>();
        criteries.addAll(criteriesForeign);
    }
}
