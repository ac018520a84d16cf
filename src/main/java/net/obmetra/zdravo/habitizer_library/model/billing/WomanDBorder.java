/*
 * Order for the woman goal database under the women_database SKU. Its update parses the
 * goals_woman raw XML into a Table and fills the database helper from it, unless those goals are
 * already there. Ownership is read through hasWomanDB and written through the WOMAN GoalDB
 * constant in SharedPrefsManager.
 */
package net.obmetra.zdravo.habitizer_library.model.billing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;
import java.sql.SQLException;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.listeners.OnDatabaseUpdateListener;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.Table;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public class WomanDBorder extends DatabaseOrder {

    private static final String SKU_WOMEN_DATABASE = "women_database";

    /**
     * Raw XML resource that updateDatabase parses into a Table.
     */
    private static final int WOMAN_DB_XML = R.raw.goals_woman;

    public WomanDBorder(Activity activity, OnDatabaseUpdateListener listener) {
        super(activity, listener);
    }

    @Override
    public String purchaseSKU() {
        return SKU_WOMEN_DATABASE;
    }

    @Override
    public int message() {
        return R.string.dialog_buy_woman_db_msg;
    }

    @Override
    public void updateDatabase(AbsDatabaseHelper mOpenHelper, Context context) throws SQLException {
        Resources resources = context.getResources();

        InputStream stream = resources.openRawResource(WOMAN_DB_XML);
        Table table = AbsDatabaseHelper.getXml(stream, Table.class);
        // If the goals already exist, the purchase is still recorded through the base method, and
        // then an SQLException is thrown, so fillFromTable is never reached and the goals are not
        // inserted a second time.
        if (mOpenHelper.hasGoalsTableInDB(table, getGoalDBEnum())) {
            super.updateDatabase(mOpenHelper, context);

            throw new SQLException(SKU_WOMEN_DATABASE + " already exists");
        }

        AbsDatabaseHelper.fillFromTable(table, mOpenHelper, context, getGoalDBEnum());
    }

    @Override
    public boolean hasPurchase(SharedPrefsManager prefs) {
        return prefs.hasWomanDB();
    }

    @Override
    public Goal.GoalDB getGoalDBEnum() {
        return Goal.GoalDB.WOMAN;
    }

    @Override
    public void makeRecordInSharedPrefs(SharedPrefsManager prefs, boolean selected) {
        prefs.updateBoughtDatabases(getGoalDBEnum());

        if (selected) {
            prefs.updateSelectedDB(R.string.womans_edition);
        }
    }

}
