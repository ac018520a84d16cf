/*
 * Models a habit goal that ORMLite stores in the goals table and Simple XML exports and imports.
 * Its queries exist in two parallel forms: the queries list used by XML and the queriesForegin
 * collection used by the database. setQueriesForeign pushes the list into the collection, and
 * refresh rebuilds the list from the collection after reloading the row. The setAll overloads and
 * clone copy settings between goals without touching the id, which alone drives equals and
 * hashCode.
 */
package net.obmetra.zdravo.habitizer_library.model.goal;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "goals")
@Root
public class Goal implements Serializable, Cloneable {

    public static final String GOAL = "goal";
    public static final String ID_MOTIVATOR_IN_TARGET = "id_motivator";
    public static final String GOAL_KEY_COLUMN = "key";
    public static final String GOAL_TITLE = "text";
    public static final String GOAL_CATEGORY = "category_id";
    public static final String GOAL_ACTIVE = "active";
    public static final String GOAL_DAYS = "days";
    public static final String GOAL_ID = "id";
    public static final String GOAL_ARCHIVED = "archived";
    public static final String GOAL_CUSTOM = "custom";
    public static final String GOAL_DB = "goal_db";

    /**
     * Which goal collection a goal comes from. It is stored as the constant name in the goal_db
     * column.
     */
    public enum GoalDB {
        DEFAULT_HABITIZER,
        WOMAN,
        PRODUCTIVITY,
        WELLNESS
    }

    private static final long serialVersionUID = -6966583426253493710L;

    @DatabaseField(columnName = GOAL_ID, generatedId = true)
    private int id;
    /**
     * Has no database column, so the key survives XML import and export but not a database round
     * trip.
     */
    @Attribute(required = false)
    private String key;
    /**
     * foreignAutoRefresh makes ORMLite load the motivator row together with the goal. Null means
     * the goal has no motivator.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, columnName = ID_MOTIVATOR_IN_TARGET)
    @Element(name = ID_MOTIVATOR_IN_TARGET, required = false)
    private Motivator motivator;

    @DatabaseField(columnName = GOAL_DB, dataType = DataType.ENUM_STRING)
    @Attribute(required = false)
    private GoalDB goalDB;

    @DatabaseField(foreign = true, columnName = GOAL_CATEGORY)
    @Element(required = false)
    private Category category;
    @DatabaseField(columnName = GOAL_TITLE)
    @Element
    private String text;
    @DatabaseField
    @Element(required = false, name = "fulltext")
    private String fullText;
    /**
     * XML-only copy of the queries. The database side is queriesForegin.
     */
    @ElementList
    private List<Query> queries;

    /**
     * Eager, so ORMLite fills it in when it loads the goal from the database.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Query> queriesForegin;

    @DatabaseField(dataType = DataType.BOOLEAN)
    @Element(required = false)
    private boolean isConsecutiveWeeks;
    @DatabaseField
    @Element(name = "misseddays")
    private int numOfMissedDays;
    /**
     * Three weeks unless a constructor, setAll or XML sets another count.
     */
    @DatabaseField
    @Element(name = "weeks")
    private int numOfWeeks = 3;

    /**
     * These flags default to false both in the object and in the column default, so rows inserted
     * without them read as false.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false", columnName = GOAL_ARCHIVED)
    @Attribute(required = false)
    private boolean isArchived = false;

    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false", columnName = GOAL_CUSTOM)
    @Attribute(required = false)
    private boolean isCustom = false;

    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false", columnName = GOAL_ACTIVE)
    @Attribute(required = false)
    private boolean isActive = false;

    /**
     * Comma list of days, such as "1,3,5". It may be null, which getDays reads as every day.
     */
    @DatabaseField(columnName = GOAL_DAYS)
    @Attribute(required = false)
    private String days;
    /**
     * These two fields carry no ORMLite or XML annotation, so they live only in memory and in Java
     * serialization. A goal loaded from the database therefore has no notification and an empty
     * time.
     */
    private boolean hasNotification = false;
    private String notificationTime = "";

    public Goal() {
    }

    public Goal(Category category, String text, String fullText, int numOfMissedDays, int numOfWeeks, boolean isConsecutiveWeeks) {
        this.category = category;
        this.text = text;
        this.fullText = fullText;
        this.numOfMissedDays = numOfMissedDays;
        this.numOfWeeks = numOfWeeks;
        this.isConsecutiveWeeks = isConsecutiveWeeks;
    }

    /**
     * Uses id alone, as equals does.
     */
    @Override
    public int hashCode() {
        // For example, id 5 gives (5 + 37) * 37 = 1554. Goals not yet stored all have id 0, so
        // they share one hash.
        final int multiplier = 37;
        return (id + multiplier) * multiplier;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Goal))
            return false;
        final Goal obj = (Goal) o;
        // Only ids are compared, so two different unsaved goals, both with id 0, count as equal.
        return obj.id == id;
    }

    /**
     * Postavlja sve parametre potrebne za unos cilja
     *
     * @param category          Kategorija coste
     * @param text              Kratki naziv cilja
     * @param fullText          Detaljniji opis
     * @param numOfMissedDays   Dozvoljen broj promašaja (zavisno od None ili >0)
     * @param numOfWeeks        Broj nedelje za koji cilj važi
     * @param isConsecutiveWeek Da li cilj važi maksimalni broj uzastopnih nedelja ili neprekidno
     */
    public void setAll(Category category, String text, String fullText, int numOfMissedDays, int numOfWeeks, boolean isConsecutiveWeek) {
        // This shorter overload leaves custom, days, the notification settings and motivator as
        // they were.
        this.text = text;
        this.fullText = fullText;
        this.numOfMissedDays = numOfMissedDays;
        this.numOfWeeks = numOfWeeks;
        this.isConsecutiveWeeks = isConsecutiveWeek;
        this.category = category;
    }

    /**
     * Postavlja sve parametre potrebne za unos cilja, kao i custom i notifikaciju
     *
     * @param category          Kategorija coste
     * @param text              Kratki naziv cilja
     * @param fullText          Detaljniji opis
     * @param numOfMissedDays   Dozvoljen broj promašaja (zavisno od None ili >0)
     * @param numOfWeeks        Broj nedelje za koji cilj važi
     * @param isConsecutiveWeek Da li cilj važi maksimalni broj uzastopnih nedelja ili neprekidno
     * @param custom            Da li je cilj custom ili ne
     * @param days              String niz dana u sledećem formatu: 1,2,3,4...7
     * @param hasNotification   Da li se hoće notifikacije
     * @param notificationTime  Vreme notifikacije: 22:00
     * @param motivator         Motivator u slučaju neuspeha
     */
    public void setAll(Category category, String text, String fullText, int numOfMissedDays, int numOfWeeks, boolean isConsecutiveWeek,
                       boolean custom, String days, boolean hasNotification, String notificationTime, Motivator motivator) {
        this.category = category;
        this.text = text;
        this.fullText = fullText;
        this.numOfMissedDays = numOfMissedDays;
        this.numOfWeeks = numOfWeeks;
        this.isConsecutiveWeeks = isConsecutiveWeek;
        this.isCustom = custom;
        this.days = days;
        this.hasNotification = hasNotification;
        this.notificationTime = notificationTime;
        this.motivator = motivator;
    }

    /**
     * Postavlja sve parametre na vrednosti objekta koji je prosleđen kao parametar
     *
     * @param goal Cilj čiji se parametri postavljaju na vrednosti ovog objekta
     */
    public void setAll(Goal goal) {
        // Reads the raw days field rather than getDays, so a null days stays null instead of
        // becoming the all-days default. id, key, goalDB, queries, archived and active are not
        // copied.
        setAll(goal.getCategory(), goal.getText(), goal.getFullText(), goal.getNumOfMissedDays(), goal.getNumOfWeeks(),
                goal.isConsecutiveWeeks(), goal.isCustom(), goal.days, goal.hasNotification(),
                goal.getNotificationTime(), goal.getMotivator());
    }

    /**
     * Kada treba da se prikaže notifikacija, format vreme: 15:00
     *
     * @return Vreme obaveštenja
     */
    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    public boolean hasNotification() {
        return hasNotification;
    }

    public void setHasNotification(boolean hasNotification) {
        this.hasNotification = hasNotification;
    }

    public String getDays() {
        // Null or empty means every weekday, so a goal with no days set returns "1,2,3,4,5,6,7".
        return (days == null || days.isEmpty()) ? "1,2,3,4,5,6,7" : days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Adding to the ORMLite foreign collection writes each query to the database under this goal.
     * This needs both queriesForegin and the queries list to be non-null.
     */
    public void setQueriesForeign() {
        queriesForegin.addAll(queries);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Query> getQueries() {
        return queries;
    }

    public void setQueries(List<Query> queries) {
        this.queries = queries;
    }

    public ForeignCollection<Query> getQueriesForegin() {
        return queriesForegin;
    }

    public void setQueriesForegin(ForeignCollection<Query> queriesForegin) {
        this.queriesForegin = queriesForegin;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public boolean isConsecutiveWeeks() {
        return isConsecutiveWeeks;
    }

    public void setConsecutiveWeeks(boolean isConsecutiveWeeks) {
        this.isConsecutiveWeeks = isConsecutiveWeeks;
    }

    public int getNumOfMissedDays() {
        return numOfMissedDays;
    }

    public void setNumOfMissedDays(int numOfMissedDays) {
        this.numOfMissedDays = numOfMissedDays;
    }

    public int getNumOfWeeks() {
        return numOfWeeks;
    }

    public void setNumOfWeeks(int numOfWeeks) {
        this.numOfWeeks = numOfWeeks;
    }

    public int getId() {
        return id;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public void setArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public GoalDB getGoalDB() {
        return goalDB;
    }

    public void setGoalDB(GoalDB goalDB) {
        this.goalDB = goalDB;
    }

    /**
     * Builds a fresh goal instead of calling Object.clone. The copy therefore has id 0 and no key,
     * motivator, queries, or archived and active flags, and nothing here actually throws
     * CloneNotSupportedException.
     */
    @Override
    public Goal clone() throws CloneNotSupportedException {
        final Goal goal = new Goal(category, text, fullText, numOfMissedDays, numOfWeeks, isConsecutiveWeeks);
        goal.setCustom(isCustom);
        goal.setDays(days);
        goal.setHasNotification(hasNotification);
        goal.setNotificationTime(notificationTime);
        goal.goalDB = goalDB;
        return goal;
    }

    /**
     * Order matters. The goal row is reloaded first so that queriesForegin and the category
     * reference are current, then each query is refreshed to fill its criteria list, then the
     * category and finally the motivator. A SQLException from any DAO call stops the rest, leaving
     * the earlier steps applied.
     */
    public void refresh(AbsDatabaseHelper helper) throws SQLException {
        Dao<Goal, Integer> gDao = helper.getGoalDao();
        gDao.refresh(this);
        // A new list each time, so repeated refreshes do not duplicate queries.
        queries = new ArrayList<Query>();
        queries.addAll(queriesForegin);
        for (Query query : queries) {
            query.refresh(helper);
        }
        Dao<Category, String> cDao = helper.getCategoryDao();
        cDao.refresh(category);
        // Only a present motivator is refreshed. A null one is left as it is.
        if (motivator != null)
            motivator.refreshForExport(helper);
    }

    public Motivator getMotivator() {
        return motivator;
    }

    public void setMotivator(Motivator motivator) {
        this.motivator = motivator;
    }

    @Override
    public String toString() {
        // Includes both query forms and the nested category and motivator strings, so the output
        // grows with the stored queries.
        return "Goal{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", category=" + category +
                ", text='" + text + '\'' +
                ", fullText='" + fullText + '\'' +
                ", queries=" + queries +
                ", queriesForegin=" + queriesForegin +
                ", isConsecutiveWeeks=" + isConsecutiveWeeks +
                ", numOfMissedDays=" + numOfMissedDays +
                ", numOfWeeks=" + numOfWeeks +
                ", isArchived=" + isArchived +
                ", isCustom=" + isCustom +
                ", isActive=" + isActive +
                ", days='" + days + '\'' +
                ", hasNotification=" + hasNotification +
                ", notificationTime='" + notificationTime + '\'' +
                ", motivator=" + motivator +
                ", goalDB=" + goalDB +
                '}';
    }
}
