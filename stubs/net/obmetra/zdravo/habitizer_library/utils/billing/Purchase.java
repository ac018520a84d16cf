/*
 * Billing stand-in for the store's in-app billing helper: setup succeeds, nothing is owned and
 * every purchase ends unpaid. Only code among the tests may make a purchase go through.
 */
package net.obmetra.zdravo.habitizer_library.utils.billing;

public class Purchase {

	String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
