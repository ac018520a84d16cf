/*
 * Stores one reminder row in the notifications table and links it to the TargetGoal it belongs to.
 * HabitNotificationManager uses the generated id as the alarm request code, so the id only has
 * meaning after the row has been stored.
 */
package net.obmetra.zdravo.habitizer_library.model.notification;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;

@DatabaseTable(tableName = "notifications")
public class HabitNotification {
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_HABIT = "notification_habit";

    /**
     * Set by the database on insert. An object built with the one-argument constructor keeps 0
     * here until it is created.
     */
    @DatabaseField(columnName = NOTIFICATION_ID, generatedId = true)
    private int id;
    /**
     * Filled in automatically when a notification is loaded, so getHabit() returns a populated
     * goal after a query. A row cannot be saved without it.
     */
    @DatabaseField(columnName = NOTIFICATION_HABIT, foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private TargetGoal habit;

    public HabitNotification() {
    }

    public HabitNotification(TargetGoal habit) {
        this.habit = habit;
    }

    @SuppressWarnings("unused")
    public int getId() {
        return id;
    }

    @SuppressWarnings("unused")
    public void setId(int id) {
        this.id = id;
    }

    public TargetGoal getHabit() {
        return habit;
    }

    public void setHabit(TargetGoal habit) {
        this.habit = habit;
    }

    @Override
    public String toString() {
        return "HabitNotification{" +
                "id=" + id +
                ", habit=" + habit +
                '}';
    }
}
