/*
 * Base for every billing order. It holds the activity and declares the SKU, the dialog title and
 * message resources, and how a purchase is recorded in preferences. It also declares two flow
 * hooks: confirmPurchaseFlow, which gets the open dialog, and finishPurchaseFlow, which gets the
 * outcome state.
 */
package net.obmetra.zdravo.habitizer_library.model.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public abstract class PurchaseOrder {

    protected Activity mActivity;

    public PurchaseOrder(Activity activity) {
        this.mActivity = activity;
    }

    public abstract String purchaseSKU();

    public abstract int message();

    public abstract int title();

    /**
     * The selected flag asks the order to also make its item the current selection; an order may
     * ignore it.
     */
    public abstract void makeRecordInSharedPrefs(SharedPrefsManager prefs, boolean selected);

    public abstract void confirmPurchaseFlow(DialogInterface dialog, SharedPrefsManager prefs, Context context);

    public abstract void finishPurchaseFlow(PurchaseProcessor.PurchaseFlowState state);

}
