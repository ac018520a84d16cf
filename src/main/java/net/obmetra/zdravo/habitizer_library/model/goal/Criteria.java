/*
 * Stores one matching rule of a Query and tests numeric answer strings against it. The rule text
 * in data picks the mode through getCriteriaType: a single character is an exact value, a trailing
 * plus is a lower bound, and anything else is a comma list of accepted values. isSuitableFor
 * splits its comma-separated input and applies that mode. ORMLite stores the rule with a link to
 * its query, while Simple XML reads only category and data, as attributes.
 */
package net.obmetra.zdravo.habitizer_library.model.goal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashSet;
import java.util.Set;

import org.simpleframework.xml.Attribute;

@DatabaseTable
public class Criteria {

    public enum CriteriaType {
        ONE, PLUS, SET
    }

    /**
     * Column name under which category is stored.
     */
    public static final String CRITERIA_KEY = "key";
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "query_id", foreign = true)
    private Query query;
    @Attribute
    @DatabaseField(columnName = CRITERIA_KEY)
    private String category;
    @Attribute
    @DatabaseField()
    private String data;

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * data must be non-empty. For example "4" gives ONE, "4+" gives PLUS, and "1,3" or "12" gives
     * SET, because only a length of one gives ONE.
     */
    public CriteriaType getCriteriaType() {
        return (data.length() == 1) ? CriteriaType.ONE : (data.charAt(data.length() - 1) == '+') ? CriteriaType.PLUS : CriteriaType.SET;
    }

    public boolean isSuitableFor(String param) {
        if (param == null || param.isEmpty())
            return false;
        // Tolerance used only in the single-value ONE case. With data "3", input "3.0" gives a
        // difference of 0, which is below it, so it matches.
        float accuracy = (float) 1.0e-06;
        String[] params = param.split(",");
        String[] criteries;
        switch (getCriteriaType()) {
            case ONE: {
                if (params.length == 1) {
                    float result = Float.parseFloat(params[0]);
                    int i = Float.compare(Math.abs(Float.parseFloat(data) - result), accuracy);
                    if (i < 0)
                        return true;
                } else {
                    // With several input values the ONE case uses exact set membership and no
                    // tolerance, so input "2,3" against data "3" matches.
                    Set<Float> results = new HashSet<Float>();
                    for (String s : params) {
                        if (!s.isEmpty())
                            results.add(Float.parseFloat(s));
                    }

                    if (results.contains(Float.parseFloat(data))) {
                        return true;
                    }
                }
                break;
            }
            case PLUS: {
                // Only the first character of data is parsed as the bound, and only the first
                // input value is compared. For example data "5+" with input "6,2" gives 5 <= 6,
                // which is true.
                String str = data.substring(0, 1);
                float f = Float.parseFloat(str);
                float result = Float.parseFloat(params[0]);
                if (f <= result) {
                    return true;
                }
                break;
            }
            case SET: {
                // Any shared value matches, so input "2,4" against data "1,4" finds 4. Empty
                // items, as in "2,,4", are skipped, and a non-numeric item makes parseFloat throw
                // NumberFormatException.
                Set<Float> results = new HashSet<Float>();
                for (String s : params) {
                    if (!s.isEmpty())
                        results.add(Float.parseFloat(s));
                }

                criteries = data.split(",");
                for (String string : criteries) {
                    if (results.contains(Float.parseFloat(string)))
                        return true;
                }
                break;
            }
        }

        return false;
    }
}
