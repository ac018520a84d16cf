/*
 * Billing stand-in for the store's in-app billing helper: setup succeeds, nothing is owned and
 * every purchase ends unpaid. Only code among the tests may make a purchase go through.
 */
package net.obmetra.zdravo.habitizer_library.utils.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
