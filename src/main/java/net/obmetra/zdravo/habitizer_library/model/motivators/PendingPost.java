/*
 * Records a post still waiting to go out: the goal, the motivator and the motivator status it
 * reports, as one row in pending_posts. All three columns are required. goal and motivator are
 * auto-refreshed, so a loaded post carries both objects.
 */
package net.obmetra.zdravo.habitizer_library.model.motivators;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;

@DatabaseTable( tableName = "pending_posts")
public class PendingPost {

    public static final String ID_GOAL_IN_POST = "pp_goal";
    public static final String ID_MOTIVATOR_IN_POST = "pp_motivator";
    public static final String ID_MOTIVATOR_STATUS = "pp_motivator_status";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = ID_GOAL_IN_POST,
            foreign = true, foreignAutoRefresh = true)
    private Goal goal;

    @DatabaseField(canBeNull = false, columnName = ID_MOTIVATOR_IN_POST,
            foreign = true, foreignAutoRefresh = true)
    private Motivator motivator;

    /**
     * Stored as the Status ordinal, so the order of the Status constants must stay fixed.
     */
    @DatabaseField(canBeNull = false, columnName = ID_MOTIVATOR_STATUS, dataType = DataType.ENUM_INTEGER)
    private Motivator.Status motivatorStatus;

    /**
     * ORMLite needs this no-arg constructor to build objects when it reads rows.
     */
    public PendingPost() { }

    public PendingPost(Goal g, Motivator m, Motivator.Status status ) {
        goal = g;
        motivator = m;
        motivatorStatus = status;
    }

    public Goal getGoal() {
        return goal;
    }

    public Motivator getMotivator() {
        return motivator;
    }

    public Motivator.Status getMotivatorStatus() {
        return motivatorStatus;
    }
}
