/*
 * Wraps in-app billing for a fixed set of purchase orders. The constructor builds one
 * PurchaseOrder per ItemName and creates the IabHelper. When the store app is installed, it also
 * starts asynchronous setup followed by an inventory query, which confirms every already-owned
 * item on the UI thread. processOrder shows a confirmation dialog for one item and, on OK,
 * launches the purchase flow and reports the outcome to that order through finishPurchaseFlow. The
 * two setup flags are written only by the setup callback and read by processOrder and the getters,
 * while disposeIabHelper nulls the helper so later calls and pending callbacks stop early.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnDatabaseUpdateListener;
import net.obmetra.zdravo.habitizer_library.model.billing.BetsLargePack;
import net.obmetra.zdravo.habitizer_library.model.billing.BetsMediumPack;
import net.obmetra.zdravo.habitizer_library.model.billing.BetsSmallpack;
import net.obmetra.zdravo.habitizer_library.model.billing.DatabaseOrder;
import net.obmetra.zdravo.habitizer_library.model.billing.HealthyDBorder;
import net.obmetra.zdravo.habitizer_library.model.billing.PremiumKeyOrder;
import net.obmetra.zdravo.habitizer_library.model.billing.ProductivityDBorder;
import net.obmetra.zdravo.habitizer_library.model.billing.PurchaseOrder;
import net.obmetra.zdravo.habitizer_library.model.billing.WomanDBorder;
import net.obmetra.zdravo.habitizer_library.utils.billing.IabHelper;
import net.obmetra.zdravo.habitizer_library.utils.billing.IabResult;
import net.obmetra.zdravo.habitizer_library.utils.billing.Inventory;
import net.obmetra.zdravo.habitizer_library.utils.billing.Purchase;

public class PurchaseProcessor {
	
	/**
	 * Outcome handed to PurchaseOrder.finishPurchaseFlow: POSITIVE for a completed or
	 * already-owned purchase, NEGATIVE for the dialog's cancel button, and CANCELED when the
	 * dialog is dismissed any other way; NEUTRAL is not passed anywhere in this class.
	 */
	public static enum PurchaseFlowState{
		POSITIVE,
		NEGATIVE,
		CANCELED,
		NEUTRAL
	}
	
	/**
	 * Keys of itemsList; the constructor maps all seven constants, so the lookup in processOrder
	 * finds an order for each of them.
	 */
	public static enum ItemName{
		WomanDB,
		HealthyDB,
		ProductivityDB,
		BetsSmallPACK,
		BetsMediumPACK,
		BetsLargePACK,
		PremiumKEY
	}
	
	// Activity used for the dialogs and the purchase flow
	private Activity mActivity;
	
	
	// The helper object
	private IabHelper mHelper;
	// Map with params of available purchased items
	private Map <ItemName, PurchaseOrder> itemsList;
	
	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 13131;
	// Shared Preferences manager instance
	private SharedPrefsManager prefs;
	
	/**
	 * True only after setup succeeded and the inventory query was started without throwing; while
	 * false, the OK button in processOrder shows an error toast instead of launching a purchase.
	 */
	private boolean isSetupStarted = false;
	/**
	 * Cleared only by a successful setup callback, so it also stays true when the store app is
	 * missing and setup never starts; exposed through isNotInstalled.
	 */
	private boolean isNotSetuped = true;
	
	public PurchaseProcessor(Activity contextActivity, SharedPrefsManager spManager, OnDatabaseUpdateListener licenseStatusChangeListener){
		mActivity = contextActivity;
		// A null manager falls back to the activity's own, which requires the activity to be an
		// AbsBaseActivity or the cast throws ClassCastException.
		prefs = spManager == null ? ((AbsBaseActivity) mActivity).accessSharedPreferences() : spManager;
		// The public key is stored in the string resources
        String base64EncodedPublicKey = mActivity.getString(R.string.license_key);
		
		// Create the helper, passing it our context and the public key to verify signatures with
        Log.d("BuyDatabase", "Creating IAB helper.");
        mHelper = new IabHelper(mActivity.getApplicationContext(), base64EncodedPublicKey);
        
        itemsList = new HashMap<PurchaseProcessor.ItemName, PurchaseOrder>();
        
        // The three database orders are shared: each is stored under its own key and also handed
        // to PremiumKeyOrder, so both paths work on the same instances. The indexes used below
        // follow this add order (0 HealthyDB, 1 WomanDB, 2 ProductivityDB), so reordering the adds
        // means updating them.
        List<DatabaseOrder> packs = new ArrayList<DatabaseOrder>(3);
        packs.add(new HealthyDBorder(mActivity, licenseStatusChangeListener));
        packs.add(new WomanDBorder(mActivity, licenseStatusChangeListener));
        packs.add(new ProductivityDBorder(mActivity, licenseStatusChangeListener));
        
        itemsList.put(ItemName.PremiumKEY, new PremiumKeyOrder(mActivity, packs));
        itemsList.put(ItemName.WomanDB, packs.get(1));
        itemsList.put(ItemName.ProductivityDB, packs.get(2));
        itemsList.put(ItemName.HealthyDB, packs.get(0));
        // Unlike the database orders, the bets packs receive the billing helper itself.
        itemsList.put(ItemName.BetsSmallPACK, new BetsSmallpack(mActivity, mHelper));
        itemsList.put(ItemName.BetsMediumPACK, new BetsMediumPack(mActivity, mHelper));
        itemsList.put(ItemName.BetsLargePACK, new BetsLargePack(mActivity, mHelper));
        itemsList.put(ItemName.BetsLargePACK, new BetsLargePack(mActivity, mHelper));
        
        // Without the store app no setup is started, so isSetupStarted stays false and the OK
        // button in processOrder shows the install message instead.
        if (isPlayAppExists()) {
	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        Log.d("BuyDatabase", "Starting setup.");
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                Log.d("BuyDatabase", "Setup finished.");
	                // mHelper can already be null here if disposeIabHelper ran before the
	                // asynchronous callback arrived.
	                if (result.isFailure() || mHelper == null) {
	                    // Oh noes, there was a problem.
	                    Log.w("BuyDatabase", "Problem setting up in-app billing" + result);
	                    isSetupStarted = false;
	                    isNotSetuped = true;
	                    return;
	                }
	
	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                Log.d("BuyDatabase", "Setup successful. Querying inventory.");
	                // A synchronous exception while starting the query leaves isSetupStarted
	                // false, yet isNotSetuped is still cleared below, so the two flags can
	                // disagree.
	                try {
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
	
						    public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
						        Log.d("BuyDatabase", "Query inventory finished.");
						        if (result.isFailure() || mHelper == null) {
						            Log.d("BuyDatabase", "Failed to query inventory: " + result);
						            return;
						        }
						
						        Log.d("BuyDatabase", "Query inventory was successful.");
						        
						        // The inventory scan runs on a background thread and publishes
						        // each matched order, so finishPurchaseFlow runs on the UI thread
						        // through onProgressUpdate, once per owned item.
						        new AsyncTask<Void, PurchaseOrder, Void>(){
						        	protected Void doInBackground(Void... params) {
								        for (Map.Entry<ItemName, PurchaseOrder> item : itemsList.entrySet()) {
								        	PurchaseOrder order = item.getValue();
								            Purchase purchase = inventory.getPurchase(order.purchaseSKU());
								            // Example: if the inventory holds purchases for the
								            // WomanDB and PremiumKEY SKUs, two progress updates
								            // fire and both orders get POSITIVE; orders without a
								            // purchase get no call at all.
								            if (purchase != null && verifyDeveloperPayload(purchase)) {
								            	publishProgress(order);
								            }
								        }
								        return null;
						        	}
								    
								    protected void onProgressUpdate(PurchaseOrder... values) {
										// Do something, order is confirmed
										mHelper.flagEndAsync();
										values[0].finishPurchaseFlow(PurchaseFlowState.POSITIVE);
								    };
						        }.execute();
						    }
						});
						isSetupStarted = true;
					} catch (Exception e) {
						isSetupStarted = false;
					}
	                isNotSetuped = false;
	            }
	        });
        }
        
	}
	
	public void processOrder(ItemName item){
        // A null item or a disposed helper means no dialog is shown and no order is notified.
        if (item == null || mHelper == null) return;
        final PurchaseOrder order = itemsList.get(item);
        
        // The dialog is the single entry point for a purchase: OK may launch it, Cancel reports
        // NEGATIVE, and any other dismissal reports CANCELED, each to the same order.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(order.title());
        builder.setMessage(order.message());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			/* (non-Javadoc)
			 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // The store app is checked again at click time rather than relying on the
                // constructor's result.
                if(!isPlayAppExists()){
                	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(R.string.fragment_add_habit_menu_install_market_message);
                    builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
					// Only a screen with the goal-set spinner has a selection to reset.
					ActionBar bar = ((SherlockFragmentActivity)mActivity).getSupportActionBar();
					if (bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)
						bar.setSelectedNavigationItem(0);
                }
                else if(!isSetupStarted)
                {
                    // dialog.cancel() triggers the OnCancelListener below, so this path also
                    // reports CANCELED to the order.
                    Toast.makeText(mActivity, "Error on setup purchase", Toast.LENGTH_LONG).show();
					dialog.cancel();
                }
                else {
                	// The order's own confirmation step runs with the dialog, preferences and
                	// activity before the billing flow is launched.
                	order.confirmPurchaseFlow(dialog, prefs, mActivity);
                    Log.d("BuyDatabase", "Launching purchase flow for " + order.purchaseSKU());
                    String payload = ""; // The developer specified string that will be sent back with the purchase information.
                    mHelper.flagEndAsync();
                    // RC_REQUEST is the request code sent with the purchase request; the outcome
                    // arrives in the listener below.
                    mHelper.launchPurchaseFlow(mActivity, order.purchaseSKU(), RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        	Log.d("BuyDatabase", "Purchase finished: " + result + ", purchase: " + purchase);
                            // if we were disposed of in the meantime
                            if (mHelper == null) return;

                            // Failed or unverified purchases return without calling
                            // finishPurchaseFlow, so the order hears nothing from this path.
                            if (result.isFailure()) {
                                Log.d("BuyDatabase", "Error purchasing: " + result);
                                return;
                            }
                            if (!verifyDeveloperPayload(purchase)) {
                                Toast.makeText(mActivity, "Error purchasing. Authenticity verification failed.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            Log.d("BuyDatabase", "Purchase successful " + order.purchaseSKU());
                            order.finishPurchaseFlow(PurchaseFlowState.POSITIVE);
                        }
                    }, payload);
                    return;
                }
            }
          });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			/* (non-Javadoc)
			 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel button; the order is told the user declined.
				order.finishPurchaseFlow(PurchaseFlowState.NEGATIVE);
			}
		});
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs on back-press or outside-touch dismissal and on the explicit
				// dialog.cancel() in the setup-error branch.
				order.finishPurchaseFlow(PurchaseFlowState.CANCELED);
			}
		});
        builder.create().show();
	}
	
	/**
	 * After this, processOrder returns immediately, pending callbacks return early and
	 * getIabHelper yields null; a second call does nothing because of the null check.
	 */
	public void disposeIabHelper(){
		// destroy IabHelper
        if (mHelper != null) {
        	Log.d("BuyDatabase", "Destroying helper.");
        	mHelper.dispose();
            mHelper = null;
        }
	}
	
	private boolean verifyDeveloperPayload(Purchase p) {
        // No payload checks; every purchase is accepted
		return true;
    }
	
	/**
	 * Returns true only if the package manager knows the store's package; NameNotFoundException
	 * means it is not installed.
	 */
	private boolean isPlayAppExists() {
        final PackageManager pm = mActivity.getPackageManager();
        try {
            pm.getPackageInfo("com.android.vending", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

	public boolean isSetupStarted() {
		return isSetupStarted ;
	}

	/**
	 * Returns isNotSetuped, which is true until billing setup succeeds.
	 */
	public boolean isNotInstalled() {
		return isNotSetuped;
	}

	/**
	 * Null after disposeIabHelper has run.
	 */
	public IabHelper getIabHelper() {
		return mHelper;
	}

}
