package net.obmetra.zdravo.habitizer_library.model.goal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Category of goals, stored in the database and read from the goal XML files; its key is the id
 * goals and test results refer to.
 */
@Root(name = "category")
@DatabaseTable(tableName = "categories")
public class Category implements Serializable {

    private static final long serialVersionUID = 4531297430165218723L;

    public static final String CATEGORY_KEY = "key";
    public static final String CATEGORY_NAME = "name";

    @DatabaseField(id = true, columnName = CATEGORY_KEY)
    @Attribute
    private String key;

    @DatabaseField(columnName = CATEGORY_NAME)
    @Attribute
    private String name;

    public Category() {
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
