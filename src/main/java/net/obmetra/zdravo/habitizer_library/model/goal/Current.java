/*
 * Records one dated status entry for a TargetGoal, which ORMLite stores and Simple XML writes with
 * status and date as attributes. The constructor with arguments sets every field except the
 * generated id, which ORMLite assigns on insert.
 */
package net.obmetra.zdravo.habitizer_library.model.goal;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.simpleframework.xml.Attribute;

@DatabaseTable
public class Current implements Serializable {

    /**
     * Stored as the constant's name, so a renamed constant no longer matches rows written before
     * the rename.
     */
    public enum Status {
        STARTED,
        CHECKED,
        UNCHECKED,
        RESTART,
        DELETED,
        SUCCESSFULLY,
        FAILS,
        RESTART_WEEK,
        RESTART_CONSECUTIVE
    }

    private static final long serialVersionUID = 4263904182112286273L;
    public static final String ID = "id";
    public static final String TAGRET_GOAL = "target_goal";
    public static final String STATUS_COLUMN = "status";
    public static final String CURRENT_DATE = "date";

    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    /**
     * Only the foreign id is stored. Without foreignAutoRefresh, a loaded entry's target goal has
     * just its id filled in until it is refreshed.
     */
    @DatabaseField(foreign = true, columnName = TAGRET_GOAL)
    private TargetGoal targetGoal;
    @DatabaseField(columnName = STATUS_COLUMN, dataType = DataType.ENUM_STRING)
    @Attribute
    private Status status;
    /**
     * Kept as a yyyy-MM-dd string, so any time of day in the Date is lost once it is stored.
     */
    @DatabaseField(columnName = CURRENT_DATE, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    @Attribute
    private Date date;

    public Current() {
    }

    public Current(TargetGoal targetGoal, Date date, Status status) {
        this.targetGoal = targetGoal;
        this.status = status;
        this.date = date;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public TargetGoal getTargetGoal() {
        return targetGoal;
    }

    public void setTargetGoal(TargetGoal targetGoal) {
        this.targetGoal = targetGoal;
    }

    public int getId() {
        return id;
    }

}
