/*
 * Abstract menu screen with three buttons for adding a habit (preinstalled, recommended, custom)
 * and an action-bar list for switching habit databases. The lifecycle order matters: onAttach
 * takes the purchase processor from the host activity, onCreate fetches the shared-preferences
 * manager, and onStart builds a new database navigation each time the fragment is shown. Choosing
 * a database the user does not own starts a purchase instead of switching to it. Subclasses supply
 * the default database and the button actions, and can call startTestIfShould to launch a test
 * activity whose OK result leads to showTestFragment.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.billing.IPurchaseProcessorContainer;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal.GoalDB;
import net.obmetra.zdravo.habitizer_library.ui.widgets.SubtextImageButton;
import net.obmetra.zdravo.habitizer_library.utils.DatabaseABNavigation;
import net.obmetra.zdravo.habitizer_library.utils.DatabaseABNavigation.OnDatabaseABSelected;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor.ItemName;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public abstract class AbsAddHabitMenuFragment extends SherlockFragment {
	
	/**
	 * Intent extra key, set to true on the intent built by startTestForResult.
	 */
	public static final String FROM_ADD_HABIT = "from add habit";
	protected DatabaseABNavigation abNavigation;
	protected FrameLayout parentframe;
	protected boolean afterTest = true;
	protected SubtextImageButton rec;
	protected IPurchaseProcessorContainer mCallback;
	public SharedPrefsManager spManager;
	protected IcsSpinner spinner;
	protected String default_db;
	
	/**
	 * setRetainInstance keeps fields such as spManager and abNavigation across activity
	 * recreation, and setHasOptionsMenu lets onOptionsItemSelected receive the home button.
	 */
	public AbsAddHabitMenuFragment() {
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The cast requires the host to be an AbsBaseActivity, otherwise a ClassCastException is
		// thrown here.
		case android.R.id.home:
			((AbsBaseActivity) getActivity()).toggleSlidingMenuIfAvailable();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spManager = SharedPrefsManager.getInstance(getActivity());
	}

	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// Any failure of the cast is rethrown as a ClassCastException with a message naming the
		// required interface; the navigation listener relies on mCallback to start purchases.
		try {
			mCallback = (IPurchaseProcessorContainer) activity;
		} catch (Exception e) {
			throw new ClassCastException(
					"Activity which used AbsAddHabitMenuFragment should implement IPurchaseProcessorContainer");
		}
	}
	
	public void onResume() {
		super.onResume();
		// The flag is cleared before the restart so that the next onResume does not restart the
		// app again.
		if (spManager.isUninstallWasQueried() && spManager.hasActiveHabits()) {
			spManager.setUninstallWasQueried(false);
			AbsBaseActivity.restartApp(getActivity());
		}
	};
	
	public void onStart() {
		super.onStart();
		createNavigationList();
	};
	
	public void onStop() {
		super.onStop();
		// Turns off the action bar's custom view when the fragment leaves the screen; onStart
		// builds the navigation again when it returns.
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The outer FrameLayout stays as the fragment's root, so onConfigurationChanged can
		// replace only its child.
		parentframe = new FrameLayout(getActivity());
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_add_habit_menu, null);
		initView(v);
		parentframe.addView(v);
		return parentframe;
	}
	
	protected void initView(View v) {
		SubtextImageButton pre = (SubtextImageButton) v.findViewById(R.id.btn_fr_add_rem_preinstalled);
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelectPreinstalled();
			}
		});
		rec = (SubtextImageButton) v.findViewById(R.id.btn_fr_add_rem_recommended);
		rec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelectRecommended();
			}
		});
		
		// In lite builds the recommended button shows a pro mark.
		if (getResources().getBoolean(R.bool.lite)) {
			rec.findViewById(R.id.pro_mark).setVisibility(View.VISIBLE);
		}
		SubtextImageButton usr = (SubtextImageButton) v.findViewById(R.id.btn_fr_add_rem_users);
		usr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelectCustom();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflates the layout so resources for the new configuration apply; initView reattaches
		// the listeners and points rec at the new button.
		parentframe.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_add_habit_menu, null);
		initView(view);
		parentframe.addView(view);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the code used by startTestForResult.
		case 1: {
			if (resultCode == Activity.RESULT_OK) {
				showTestFragment();
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Returns true only when a test activity was launched. The current database falls back to
	 * DEFAULT_HABITIZER; if getTestResults is false for that database's test type, the test is
	 * started, otherwise nothing happens and false is returned.
	 */
	protected boolean startTestIfShould(Class<?> activity) {
		GoalDB currentDB = spManager
				.getCurrentDatabase(GoalDB.DEFAULT_HABITIZER);
		boolean started = false;
		if (!spManager.getTestResults(FragmentsFillToolKit
				.getTestType(currentDB))) {
			startTestForResult(activity);
			started = true;
		}
		return started;
	}

	/**
	 * Maps a database to its purchasable item; DEFAULT_HABITIZER and any unlisted value fall back
	 * to WomanDB.
	 */
	private ItemName getItemNameByDatabaseName(GoalDB dbName) {
		ItemName name;
		switch (dbName) {
		case DEFAULT_HABITIZER:
			name = ItemName.WomanDB;
			break;
		case WOMAN:
			name = ItemName.WomanDB;
			break;
		case PRODUCTIVITY:
			name = ItemName.ProductivityDB;
			break;
		case WELLNESS:
			name = ItemName.HealthyDB;
			break;

		default:
			name = ItemName.WomanDB;
			break;
		}
		return name;
	}
	
	protected void createNavigationList() {
		abNavigation = new DatabaseABNavigation(
				getSherlockActivity().getSupportActionBar(),
				onNavigationSelectedListener, getActivity(), DatabaseABNavigation.Mode.BUY, getDefaultDB());
	}
	
	protected OnDatabaseABSelected onNavigationSelectedListener = new DatabaseABNavigation.OnDatabaseABSelected() {
		@Override
		public void onNavigationItemClicked(GoalDB position) {
			// DEFAULT_HABITIZER is always selectable. The other three switch only if spManager
			// reports them as owned; for example, an unowned WELLNESS leaves the selection
			// unchanged and orders HealthyDB.
			switch (position) {
			case DEFAULT_HABITIZER:
				spManager.updateSelectedDB(position);
				rec.setSubText(R.string.fragment_add_rem_menu_rec_sub);
				break;
			case WOMAN:
			case PRODUCTIVITY:
			case WELLNESS:
				if (spManager.hasDatabase(position)) {
					spManager.updateSelectedDB(position);
					rec.setSubText(R.string.fragment_add_rem_menu_rec_sub_notdef);
				} else {
					mCallback.getPurchaseProcessor().processOrder(getItemNameByDatabaseName(position));
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * abNavigation is null until onStart has run createNavigationList.
	 */
	public void returnLastABItemSelected() {
		abNavigation.returnLastABItemSelected();
	}
	
	private void startTestForResult(Class<?> activity) {
		Intent intent = new Intent(getActivity(), activity);
		intent.putExtra(FROM_ADD_HABIT, true);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Passed to DatabaseABNavigation by createNavigationList on every onStart.
	 */
	protected abstract GoalDB getDefaultDB();
	
	protected abstract void onSelectCustom();

	protected abstract void onSelectPreinstalled();

	protected abstract void onSelectRecommended();
	
	protected abstract void showTestFragment();

}
