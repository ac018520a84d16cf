/*
 * Common flow for buying an extra goal database. Each subclass names its SKU, its GoalDB constant
 * and its ownership check, and overrides updateDatabase to load its goals. confirmPurchaseFlow
 * stops a second purchase of a database that is already owned. A positive finish hands the order
 * to the listener's startUpdateDatabase.
 */
package net.obmetra.zdravo.habitizer_library.model.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.sql.SQLException;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnDatabaseUpdateListener;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsAddHabitMenuFragment;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public abstract class DatabaseOrder extends PurchaseOrder {

    protected OnDatabaseUpdateListener mListener;

    public DatabaseOrder(Activity activity, OnDatabaseUpdateListener listener) {
        super(activity);
        this.mListener = listener;
    }

    /**
     * Takes the entry of the databases string array at the GoalDB constant's ordinal, so the array
     * must list names in the enum's declaration order.
     */
    public String getDatabaseName() {
        return mActivity.getResources().getStringArray(R.array.databases)[getGoalDBEnum().ordinal()];
    }

    public abstract boolean hasPurchase(SharedPrefsManager prefs);

    public abstract Goal.GoalDB getGoalDBEnum();

    /**
     * The default update only marks the database as bought, without selecting it; subclasses call
     * it when the goals are already present.
     */
    public void updateDatabase(AbsDatabaseHelper mOpenHelper, Context context) throws SQLException {
        SharedPrefsManager prefs = SharedPrefsManager.getInstance(context);
        makeRecordInSharedPrefs(prefs, false);
    }

    @Override
    public int title() {
        return R.string.dialog_buy_db_title;
    }

    @Override
    public void confirmPurchaseFlow(DialogInterface dialog, SharedPrefsManager prefs, Context context) {
        if (hasPurchase(prefs)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.dialog_buy_db_has_db);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();

            dialog.cancel();
        }
    }

    @Override
    public void finishPurchaseFlow(PurchaseProcessor.PurchaseFlowState state) {
        switch (state) {
            case POSITIVE:
            case NEUTRAL:
                if (!hasPurchase(SharedPrefsManager.getInstance(mActivity))) {
                    this.mListener.startUpdateDatabase(this);
                }

                break;

            case NEGATIVE:
            // On a decline, the activity must be an AbsBaseActivity whose fragment is an
            // AbsAddHabitMenuFragment, or the casts throw ClassCastException; the fragment then
            // runs returnLastABItemSelected.
            case CANCELED:
                ((AbsAddHabitMenuFragment) ((AbsBaseActivity) mActivity).getFragment()).returnLastABItemSelected();
                break;
        }
    }

}
