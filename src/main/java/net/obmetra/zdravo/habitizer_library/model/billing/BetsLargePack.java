/*
 * Bet pack order for the bets_large_pack SKU; once its purchase is consumed, BetsPackOrder adds
 * getBetValue, which is 50, to the stored bets count.
 */
package net.obmetra.zdravo.habitizer_library.model.billing;

import android.app.Activity;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.utils.billing.IabHelper;

public class BetsLargePack extends BetsPackOrder {

    private static final String SKU_COINS_LARGE_PACK = "bets_large_pack";
    /**
     * Amount added for each purchase; for example, 30 stored bets become 80.
     */
    private static final int BETS_LARGE_VALUE = 50;

    public BetsLargePack(Activity activity, IabHelper iabHelper) {
        super(iabHelper, activity);
    }

    @Override
    public int message() {
        return R.string.dialog_buy_large_bets_pack_msg;
    }

    @Override
    public String purchaseSKU() {
        return SKU_COINS_LARGE_PACK;
    }

    @Override
    public int getBetValue() {
        return BETS_LARGE_VALUE;
    }

}
