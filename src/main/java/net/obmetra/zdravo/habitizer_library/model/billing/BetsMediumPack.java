/*
 * Bet pack order for the bets_medium_pack SKU; once its purchase is consumed, BetsPackOrder adds
 * getBetValue, which is 20, to the stored bets count.
 */
package net.obmetra.zdravo.habitizer_library.model.billing;

import android.app.Activity;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.utils.billing.IabHelper;

public class BetsMediumPack extends BetsPackOrder {

    private static final String SKU_COINS_MEDIUM_PACK = "bets_medium_pack";
    /**
     * Amount added for each purchase; for example, 30 stored bets become 50.
     */
    private static final int BETS_MEDIUM_VALUE = 20;

    public BetsMediumPack(Activity activity, IabHelper iabHelper) {
        super(iabHelper, activity);
    }

    @Override
    public int message() {
        return R.string.dialog_buy_medium_bets_pack_msg;
    }

    @Override
    public String purchaseSKU() {
        return SKU_COINS_MEDIUM_PACK;
    }

    @Override
    public int getBetValue() {
        return BETS_MEDIUM_VALUE;
    }

}
