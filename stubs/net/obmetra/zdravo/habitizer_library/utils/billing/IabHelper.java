/*
 * Billing stand-in for the store's in-app billing helper: setup succeeds, nothing is owned and
 * every purchase ends unpaid. Only code among the tests may make a purchase go through.
 */
package net.obmetra.zdravo.habitizer_library.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** What the store answers to a purchase flow */
	interface Store {
		IabResult purchase(String sku);
	}

	/** The store here: no purchase is ever paid */
	static Store store = new Store() {
		@Override
		public IabResult purchase(String sku) {
			return new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid");
		}
	};

	/** What this user owns, shared by every helper of the process */
	static final Inventory inventory = new Inventory();

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result = store.purchase(sku);
		Purchase purchase = null;
		if (result.isSuccess()) {
			purchase = new Purchase(sku);
			inventory.mPurchaseMap.put(sku, purchase);
		}
		listener.onIabPurchaseFinished(result, purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean owned = purchase != null && inventory.mPurchaseMap.remove(purchase.getSku()) != null;
		listener.onConsumeFinished(purchase, owned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume.")
				: new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Item not owned."));
	}

	/** Purchase flows end at once here, so no activity result belongs to them */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void flagEndAsync() {
	}

	public void dispose() {
	}
}
