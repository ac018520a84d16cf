/*
 * Order for the pro_key SKU, which sets the pro key flag and also finishes the purchase flow of
 * the premium database orders it was given. A positive or neutral finish records the key if it is
 * not yet recorded and pops the back stack. It then passes the same state to each DatabaseOrder
 * not yet owned, which in turn asks its listener to load that database.
 */
package net.obmetra.zdravo.habitizer_library.model.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public class PremiumKeyOrder extends PurchaseOrder {

    private static final String PREMIUM_KEY_SKU = "pro_key";

    /**
     * Database orders unlocked by the key; premiumDBloaded and finishPurchaseFlow walk this list
     * in order.
     */
    private List<DatabaseOrder> premiumDB;

    public PremiumKeyOrder(Activity activity, List<DatabaseOrder> premiumDB) {
        super(activity);

        this.premiumDB = premiumDB;
    }

    @Override
    public int message() {
        return R.string.dialog_buy_pemiumkey_msg;
    }

    @Override
    public int title() {
        return R.string.dialog_buy_premiumkey_title;
    }

    @Override
    public String purchaseSKU() {
        return PREMIUM_KEY_SKU;
    }

    @Override
    public void makeRecordInSharedPrefs(SharedPrefsManager prefs, boolean selected) {
        prefs.setProKeyBought(true);
    }

    /**
     * Cancels the given dialog and shows a notice when the key is already recorded, so the key is
     * not bought a second time.
     */
    @Override
    public void confirmPurchaseFlow(DialogInterface dialog, SharedPrefsManager prefs, Context context) {
        if (isStoredInPreferences(prefs)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.dialog_buy_pro_version);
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
                // The key check is separate from the database loop below, so databases that are
                // still missing are forwarded even when the key was bought earlier; the back stack
                // is popped only when the key is newly recorded, and the activity must be a
                // SherlockFragmentActivity for that cast.
                if (!SharedPrefsManager.getInstance(mActivity).isPROkeyBought()) {
                    makeRecordInSharedPrefs(SharedPrefsManager.getInstance(mActivity), false);
                    // Leave the current screen
                    ((SherlockFragmentActivity) mActivity).getSupportFragmentManager().popBackStack();
                }
                // Finish the flow for every premium database not yet recorded as bought
                for (DatabaseOrder order : premiumDB) {
                    if (!order.hasPurchase(SharedPrefsManager.getInstance(mActivity))) {
                        order.finishPurchaseFlow(state);
                    }
                }

                break;

            // A decline or cancel only logs; the premium database orders are not told.
            case NEGATIVE:
            case CANCELED:
                Log.d("BuyDatabase", "finishPurchaseFlow() CANCELED " + purchaseSKU());

                break;
        }
    }

    public boolean isStoredInPreferences(SharedPrefsManager prefs) {
        return prefs.isPROkeyBought();
    }

    /**
     * Returns false at the first database that is not owned; for an empty list the loop never runs
     * and the result is true.
     */
    public boolean premiumDBloaded(SharedPrefsManager prefs) {
        for (DatabaseOrder order : premiumDB) {
            if (!order.hasPurchase(prefs)) {
                return false;
            }
        }

        return true;
    }

    public List<DatabaseOrder> getPremiumDB() {
        return premiumDB;
    }

}
