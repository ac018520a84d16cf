/*
 * Holds a rating string for one Category on one date, optionally tagged with the Goal.GoalDB it
 * belongs to, in the current_status table. It has no XML annotations, so it is kept only in the
 * database.
 */
package net.obmetra.zdravo.habitizer_library.model.goal;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "current_status")
public class CurrentStatus {

    public static final String DATABASE_TYPE = "database_type";
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Not nullable, so inserting a status without a category fails in the database.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Category category;
    /**
     * Stored as a yyyy-MM-dd string, so any time of day is dropped.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    private Date date;
    @DatabaseField()
    private String rating;
    /**
     * Written as the enum name. The three-argument constructor leaves it null.
     */
    @DatabaseField(columnName = DATABASE_TYPE, dataType = DataType.ENUM_STRING)
    private Goal.GoalDB databaseType;

    public CurrentStatus() {

    }

    public CurrentStatus(Category category, Date date, String rating, Goal.GoalDB databaseType) {
        this.category = category;
        this.date = date;
        this.rating = rating;
        this.databaseType = databaseType;
    }

    public CurrentStatus(Category category, Date date, String rating) {
        this.category = category;
        this.date = date;
        this.rating = rating;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Goal.GoalDB getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(Goal.GoalDB databaseType) {
        this.databaseType = databaseType;
    }
}
