/*
 * Hosts the coin-pack store screen and owns one PurchaseProcessor for the activity's life. The
 * processor is built in onCreate, handed to the hosted screen through getPurchaseProcessor, fed
 * the billing activity results, and disposed of in onDestroy.
 */
package net.obmetra.zdravo.productivity.activity;

import android.content.Intent;
import android.os.Bundle;

import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.model.billing.IPurchaseProcessorContainer;
import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

/**
 * Packs of coins for bets, bought through the store.
 */
public class BuyCoinActivity extends BaseActivity implements IPurchaseProcessorContainer {

	private PurchaseProcessor pProcessor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pProcessor = new PurchaseProcessor(this, SharedPrefsManager.getInstance(this), null);
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.BUY_COINS, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the billing helper only when it exists, its setup has started and
		// isNotInstalled is false; otherwise only the base class sees them.
		if (pProcessor.getIabHelper() != null && pProcessor.isSetupStarted() && !pProcessor.isNotInstalled()) {
			pProcessor.getIabHelper().handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pProcessor != null)
			pProcessor.disposeIabHelper();
	}

	@Override
	public PurchaseProcessor getPurchaseProcessor() {
		return pProcessor;
	}
}
