/*
 * Shared purchase handling for bet packs: subclasses supply only the SKU, the dialog message and
 * the number of bets, and this class supplies the dialog title and finishes the purchase. On a
 * positive or neutral outcome it queries the in-app inventory, then consumes the purchase for the
 * subclass's SKU. Only after a successful consume does it record the purchase, which sends
 * analytics events and raises the stored bets count. confirmPurchaseFlow does nothing, so no
 * confirmation dialog is cancelled before a pack is bought.
 */
package net.obmetra.zdravo.habitizer_library.model.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.billing.IabHelper;
import net.obmetra.zdravo.habitizer_library.utils.billing.IabResult;
import net.obmetra.zdravo.habitizer_library.utils.billing.Inventory;
import net.obmetra.zdravo.habitizer_library.utils.billing.Purchase;

public abstract class BetsPackOrder extends PurchaseOrder {

    /**
     * Billing helper used for both the inventory query and the consume call in finishPurchaseFlow.
     */
    private IabHelper mIABhelper;

    public BetsPackOrder(IabHelper iabHelper, Activity activity) {
        super(activity);
        this.mIABhelper = iabHelper;
    }

    @Override
    public int title() {
        return R.string.dialog_buy_bets_title;
    }

    @Override
    public void confirmPurchaseFlow(DialogInterface dialog, SharedPrefsManager prefs, Context context) {}

    @Override
    public void finishPurchaseFlow(PurchaseProcessor.PurchaseFlowState state) {
        switch (state) {
            case POSITIVE:
            case NEUTRAL:
                Log.d("BuyDatabase", "finishPurchaseFlow() POSITIVE " + purchaseSKU());

                // Both calls are asynchronous, so bets are credited later in the consume callback,
                // not by the time finishPurchaseFlow returns. A failed query or a failed consume
                // credits nothing and logs nothing further.
                mIABhelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        Log.d("BuyDatabase", "finishPurchaseFlow onQueryInventoryFinished");
                        if (result.isSuccess()) {
                            mIABhelper.consumeAsync(inventory.getPurchase(purchaseSKU()), new IabHelper.OnConsumeFinishedListener() {

                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    if (result.isSuccess()) {
                                        Log.d("BuyDatabase", "Purchase consumed");
                                        makeRecordInSharedPrefs(SharedPrefsManager.getInstance(mActivity), false);
                                    }

                                }
                            });
                        }
                    }
                });

                break;

            // A declined or cancelled flow only logs; nothing is consumed and no bets are added.
            case NEGATIVE:
            case CANCELED:
                Log.d("BuyDatabase", "finishPurchaseFlow() CANCELED " + purchaseSKU());

                break;
        }
    }

    public abstract int getBetValue();

    private static final String COINS_PACK_PURCHASED = "Coins pack purchased";
    private static final String COINS_COUNT = "Coins count";

    /**
     * Ignores the selected flag. It reports the pack size to Google Analytics and Flurry, then
     * adds the size to the stored count; for example, a medium pack with 5 stored bets saves 25.
     */
    @Override
    public void makeRecordInSharedPrefs(SharedPrefsManager prefs, boolean selected) {
        final EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
        easyTracker.send(MapBuilder.createEvent(COINS_PACK_PURCHASED, COINS_COUNT, "" + getBetValue(), null).build());

        Map<String, String> articleParams = new HashMap<String, String>(1);
        articleParams.put(COINS_COUNT, "" + getBetValue());
        FlurryAgent.logEvent(COINS_PACK_PURCHASED, articleParams);

        prefs.saveNewBetsCount(prefs.getBetsCount() + getBetValue());
    }

}
