/*
 * Defines one advice entry that is both an ORMLite row in the day_advices table and a Simple XML
 * element, so the same object can be parsed from XML and then stored. When parsing, the text
 * element is required, while the author, the advice group attribute and the shown attribute are
 * optional. The row id is never read from XML; ORMLite assigns it when the row is created.
 */
package net.obmetra.zdravo.habitizer_library.model.advice;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
@DatabaseTable(tableName = "day_advices")
public class Advice implements Serializable {

    private static final long serialVersionUID = -6360777693276568648L;

    public enum AdviceDB {
        WOMAN, PRODUCTIVITY, HEALTHY
    }

    public static final String ADVICE_SAID = "author";
    @Element(name = ADVICE_SAID, required = false)
    @DatabaseField(columnName = ADVICE_SAID)
    private String author;

    public static final String ADVICE_ID = "id";
    @DatabaseField(columnName = ADVICE_ID, generatedId = true)
    private int id;

    public static final String ADVICE_TEXT = "txtcontent";
    @Element(name = ADVICE_TEXT)
    @DatabaseField(columnName = ADVICE_TEXT)
    private String text;

    public static final String ADVICE_DB = "advices_db";
    /**
     * Stored as the constant's name, so renaming an AdviceDB constant no longer matches rows saved
     * under the old name.
     */
    @DatabaseField(columnName = ADVICE_DB, dataType = DataType.ENUM_STRING)
    @Attribute(required = false)
    private AdviceDB mAdviceDB;

    public static final String ADVICE_SHOWN = "shown";
    /**
     * Starts false both in Java and as the column default, so parsed or newly inserted advices
     * count as not shown.
     */
    @DatabaseField(columnName = ADVICE_SHOWN, dataType = DataType.BOOLEAN, defaultValue = "false")
    @Attribute(required = false)
    private boolean isShown = false;

    public int getId() {
        return id;
    }

    public String getTextContent() {
        return text;
    }

    public AdviceDB getAdviceDB() {
        return mAdviceDB;
    }

    public void setAdviceDB(AdviceDB adviceDB) {
        this.mAdviceDB = adviceDB;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean state) {
        isShown = state;
    }

    public String getAuthor() {
        return author;
    }

}
