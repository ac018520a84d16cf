/*
 * Defines the small bets pack as a BetsPackOrder by supplying its purchase SKU, its dialog message
 * resource and a bet value of 10.
 */
package net.obmetra.zdravo.habitizer_library.model.billing;

import android.app.Activity;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.utils.billing.IabHelper;

public class BetsSmallpack extends BetsPackOrder {

    private static final String SKU_COINS_SMALL_PACK = "bets_small_pack";
    private static final int BETS_SMALL_VALUE = 10;

    /**
     * Receives the activity first but hands the helper first, following the superclass
     * constructor's parameter order.
     */
    public BetsSmallpack(Activity activity, IabHelper iabHelper) {
        super(iabHelper, activity);
    }

    @Override
    public int message() {
        return R.string.dialog_buy_small_bets_pack_msg;
    }

    @Override
    public String purchaseSKU() {
        return SKU_COINS_SMALL_PACK;
    }

    @Override
    public int getBetValue() {
        return BETS_SMALL_VALUE;
    }

}
