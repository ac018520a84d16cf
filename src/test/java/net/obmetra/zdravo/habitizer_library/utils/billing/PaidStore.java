package net.obmetra.zdravo.habitizer_library.utils.billing;

/**
 * Test code only: lets the billing stand-in take payment, and puts it back to unpaid.
 */
public class PaidStore {

	private static final IabHelper.Store UNPAID = IabHelper.store;

	public static void pay() {
		IabHelper.store = new IabHelper.Store() {
			@Override
			public IabResult purchase(String sku) {
				return new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Paid");
			}
		};
	}

	public static void reset() {
		IabHelper.store = UNPAID;
		IabHelper.inventory.mPurchaseMap.clear();
	}
}
