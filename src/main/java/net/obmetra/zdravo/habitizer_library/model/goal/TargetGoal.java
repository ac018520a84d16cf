/*
 * Links a Goal to an optional Query as a row in target_goal and as a Simple XML element, and holds
 * the target's days of the week and notification settings. The days are a comma list of
 * Monday-based numbers 1..7. getDays reads them from the linked Goal and falls back to every day
 * when that string is empty, and hasDay, getDaysCount and getSortedDays all read through it.
 * refresh reloads the row and the goal, then copies the stored status rows into the list that XML
 * export writes.
 */
package net.obmetra.zdravo.habitizer_library.model.goal;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
@DatabaseTable(tableName = "target_goal")
public class TargetGoal implements Serializable {

    public static final String TARGET_CHECKED_TODAY = "target_checked";
    public static final String ID_GOAL_IN_TARGET = "id_goal";
    public static final String TARGET_GOAL = "target";
    public static final String ID_QUERY_IN_TARGET = "id_query";
    public static final String ID_TAGRET_GOAL = "id_taget";
    public static final String ID_TARGET_STATUS = "status";
    public static final String TARGET_NOTIFICATION = "notification";
    public static final String TARGET_DAYS = "days";
    public static final String NOTIFICATION_TIME = "notification_time";

    private static final long serialVersionUID = 1692196114204187086L;

    /**
     * Generated on insert; equals compares only this value.
     */
    @DatabaseField(columnName = TargetGoal.ID_TAGRET_GOAL, generatedId = true)
    private int id;

    /**
     * Required foreign key, auto-refreshed on load; getDays, setDays and refresh dereference it,
     * so it must be set before they run.
     */
    @DatabaseField(canBeNull = false, columnName = TargetGoal.ID_GOAL_IN_TARGET,
            foreign = true, foreignAutoRefresh = true)
    @Element(name = "goal", required = true)
    private Goal goal;

    @DatabaseField(canBeNull = true, columnName = TargetGoal.ID_QUERY_IN_TARGET, foreign = true)
    private Query query;

    /**
     * Eagerly loaded status rows that point at this target; refresh copies them into curList.
     */
    @ForeignCollectionField(eager = true, columnName = TargetGoal.ID_TARGET_STATUS)
    private ForeignCollection<Current> currentList;

    /**
     * The column defaults to every day when a row is inserted without a value.
     */
    @DatabaseField(columnName = TargetGoal.TARGET_DAYS, defaultValue = "1,2,3,4,5,6,7")
    @Element(name = "days", required = false)
    public String days;

    @DatabaseField(columnName = TargetGoal.TARGET_NOTIFICATION, dataType = DataType.BOOLEAN, defaultValue = "false")
    @Element(name = "notification", required = false)
    private boolean hasNotification;

    @DatabaseField(columnName = TargetGoal.NOTIFICATION_TIME)
    @Attribute(required = false)
    private String notificationTime;

    /**
     * Plain list written to XML as status; apart from XML reading, only refresh fills it.
     */
    @ElementList(name = "status")
    private List<Current> curList;

    /**
     * Example: with days "1,3,5" and Calendar.WEDNESDAY, getNumOfDay gives 3 and the substring
     * test finds it, so this returns true; an unmapped day gives 0, which a list of 1..7 does not
     * contain.
     */
    public static boolean hasDay(TargetGoal target, int day) {
        String daysOfWeek = target.getDays();
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(daysOfWeek)) {
            daysOfWeek = "1,2,3,4,5,6,7";
        }
        return daysOfWeek.contains("" + getNumOfDay(day));
    }

    // Maps a Calendar day of week to a Monday-based day number (1..7), 0 if unknown
    public static int getNumOfDay(int day) {
        int result = 0;
        switch (day) {
            case Calendar.SUNDAY:
                result = 7;
                break;
            case Calendar.MONDAY:
                result = 1;
                break;
            case Calendar.TUESDAY:
                result = 2;
                break;
            case Calendar.WEDNESDAY:
                result = 3;
                break;
            case Calendar.THURSDAY:
                result = 4;
                break;
            case Calendar.FRIDAY:
                result = 5;
                break;
            case Calendar.SATURDAY:
                result = 6;
                break;
        }
        return result;
    }

    public TargetGoal() { }

    public TargetGoal(Goal goal, Query query) {
        this.goal = goal;
        this.query = query;
    }

    public int getId() {
        return id;
    }

    public Goal getGoal() {
        return goal;
    }

    public void setGoal(Goal goal) {
        this.goal = goal;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public ForeignCollection<Current> getCurrentList() {
        return currentList;
    }

    public List<Current> getExpCurrentList() {
        return curList;
    }

    public boolean isHasNotification() {
        return hasNotification;
    }

    public void setHasNotification(boolean hasNotification) {
        this.hasNotification = hasNotification;
    }

    /**
     * Counts the comma-separated entries, e.g. "1,3,5" gives 3, and an empty goal string gives 7
     * through the getDays fallback.
     */
    public int getDaysCount() {
        return getDays().split(",").length;
    }

    public String getDays() {
        return goal.getDays().isEmpty() ? "1,2,3,4,5,6,7" : goal.getDays();
    }

    /**
     * Sorts the tokens as strings, which matches numeric order for the single digits 1..7, e.g.
     * "5,1,3" becomes [1, 3, 5]; a token that is not an integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int[] getSortedDays() {
        String[] days = getDays().split(",");
        Arrays.sort(days);
        int[] newDays = new int[days.length];
        for (int i = 0; i < days.length; i++) {
            newDays[i] = Integer.valueOf(days[i]);
        }
        return newDays;
    }

    /**
     * Writes through to the linked Goal; the days field of this class is left unchanged.
     */
    public void setDays(String days) {
        this.goal.setDays(days);
    }

    /**
     * A null or empty value falls back to "12:00"; the setter stores whatever it is given.
     */
    public String getNotificationTime() {
        return notificationTime == null || notificationTime.isEmpty() ? "12:00" : notificationTime;
    }

    public void setNotificationTime(String notTime) {
        this.notificationTime = notTime;
    }

    @Override
    public boolean equals(Object o) {
        TargetGoal that = (TargetGoal) o;
        return id == that.id;
    }

    /**
     * The DAO refresh runs first so the eager currentList holds the stored rows before they are
     * copied; each call builds a new curList and replaces any earlier one.
     */
    public void refresh(AbsDatabaseHelper dbHelper) throws SQLException {
        Dao<TargetGoal, Integer> tDao = dbHelper.getTargetGoalDao();
        tDao.refresh(this);
        goal.refresh(dbHelper);
        curList = new ArrayList<>();
        curList.addAll(currentList);
    }

    /**
     * Check for notifications and delete possible ones
     */
    public void deleteNotification(AbsDatabaseHelper dbHelper, Context context) {
        // Acts only when the flag is set, and clears the flag on this object after the manager
        // call.
        if (hasNotification) {
            HabitNotificationManager.getInstance(context).deleteNotification(this, dbHelper);
            hasNotification = false;
        }
    }

    @Override
    public String toString() {
        return "TargetGoal{" +
                "id=" + id +
                ", goal=" + goal +
                ", hasNotification=" + hasNotification +
                ", notificationTime='" + notificationTime + '\'' +
                ", query=" + query +
                ", currentList=" + currentList +
                ", curList=" + curList +
                '}';
    }
}
