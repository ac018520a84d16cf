/*
 * Billing stand-in for the store's in-app billing helper: setup succeeds, nothing is owned and
 * every purchase ends unpaid. Only code among the tests may make a purchase go through.
 */
package net.obmetra.zdravo.habitizer_library.utils.billing;

public class Purchase {

	String mSku;
	String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
