/*
 * Hosts the add-habit flow: a menu fragment, then a habit list for the chosen source, then a habit
 * preview. onFragmentChanged swaps fragments in the list_reminders container and keeps the entry
 * counter in step with the back stack. Back presses go through popBackStack, with an
 * unsaved-changes dialog first when the list fragment has edits. The activity also owns the
 * purchase processor, whose billing results arrive through onActivityResult, and a background
 * worker that applies a purchase order to the database.
 */
package net.obmetra.zdravo.productivity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

import net.obmetra.zdravo.habitizer_library.IContentChecker;
import net.obmetra.zdravo.habitizer_library.listeners.OnCreateHabitListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnDatabaseUpdateListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnSaveListener;
import net.obmetra.zdravo.habitizer_library.model.billing.DatabaseOrder;
import net.obmetra.zdravo.habitizer_library.model.billing.IPurchaseProcessorContainer;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.tasks.UpdateDBWork;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.NotSavedDialog;
import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.ThemeSwitcher;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.ui.fragments.AddHabitFragment;
import net.obmetra.zdravo.productivity.ui.fragments.AddHabitMenuFragment;
import net.obmetra.zdravo.productivity.ui.fragments.HabitPreviewFragment;

public class AddHabitActivity extends BaseActivity implements OnCreateHabitListener, IPurchaseProcessorContainer {
	/**
	 * Counts the fragments on the stack: 1 is the menu, and each list or preview fragment adds
	 * one.
	 */
	public int entry = 1;

	/**
	 * The worker is static, so it outlives a configuration change. Each new activity instance
	 * relinks it, and onDestroy unlinks it.
	 */
	static UpdateDBWork worker;

	OnDatabaseUpdateListener dbUpdateListener = new OnDatabaseUpdateListener() {
		
		@Override
		public void startUpdateDatabase(DatabaseOrder order) {
			// A new worker replaces the static one and is linked to this activity and its database
			// helper before it runs the order.
			worker = new UpdateDBWork();
			worker.link(getInstance(), getDatabaseHelper());
			worker.execute(order);
		}
	};

	private PurchaseProcessor pProcessor;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeSwitcher.switchTheme(this, true);

		pProcessor = new PurchaseProcessor(this, SharedPrefsManager.getInstance(this), dbUpdateListener);
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.ADD_TASK_MENU, null);
		}
		// When a retained object came through a configuration change and a worker exists, the
		// worker is relinked to this new instance.
		if (getLastCustomNonConfigurationInstance() != null && worker != null) {
			worker.link(this, getDatabaseHelper());
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Billing results are passed on only once the helper exists, setup has begun and the store
		// is installed; otherwise they stop at the base class.
		if (pProcessor.getIabHelper() != null && pProcessor.isSetupStarted() && !pProcessor.isNotInstalled()) {
			pProcessor.getIabHelper().handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (fragment instanceof AddHabitFragment) {
			// With unsaved edits, the dialog takes over and uses the list fragment as its save
			// listener; otherwise the list is popped at once.
			if (((AddHabitFragment) fragment).hasUnsavedChanges()) {
				DialogFragment dialog = NotSavedDialog.getInstance((OnSaveListener) fragment, null);
				dialog.show(getSupportFragmentManager(), "dialog");
			} else {
				popBackStack();
			}
		} else if (fragment instanceof HabitPreviewFragment) {
			popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onAddHabit(Goal goal) {
	}

	@Override
	public IContentChecker getContentChecker() {
		// The menu screen (entry 1) has no content checker, and deeper screens use the base one.
		return entry == 1 ? null : super.getContentChecker();
	}

	@Override
	public void onEditHabit(AdapterView<?> parent, View view, int position, long packedPosition) {
	}

	@Override
	public void onFragmentChanged(OnFragmentChangeListener.FragmentsType new_frag, Serializable param) {

		super.onFragmentChanged(new_frag, param);

		toggleSlidingMenuIfShown();

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

		switch (new_frag) {
		case ADD_TASK_MENU:
			// The menu is the root, so it is not put on the back stack and entry stays unchanged.
			fragment = new AddHabitMenuFragment();
			trans.replace(R.id.list_reminders, fragment);
			break;
		case ADD_TASK_ALL:
		case ADD_TASK_REC:
		case ADD_TASK_USERS:
			fragment = AddHabitFragment.newInstance(new_frag);
			// Each list screen adds one stack entry; for example, going from the menu to a list
			// moves entry from 1 to 2.
			entry++;
			trans.replace(R.id.list_reminders, fragment);
			trans.addToBackStack(null);
			break;
		case CREATE_HABIT:
			// The current fragment is removed and the preview added in the same transaction, which
			// the back stack reverses on pop.
			trans.remove(fragment);
			fragment = HabitPreviewFragment.newInstance(null, 0, this);
			entry++;
			trans.add(R.id.list_reminders, fragment);
			trans.addToBackStack(null);
			break;
		default:
			super.onFragmentChanged(new_frag, param);
		}
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		trans.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static worker is detached from this activity, and the billing helper is released.
		if (worker != null)
			worker.unlink();
		if (pProcessor != null)
			pProcessor.disposeIabHelper();

	}

	@Override
	public void onAddHabit(long packedPosition) {
	}

	@Override
	public PurchaseProcessor getPurchaseProcessor() {
		return pProcessor;
	}
	
	private Activity getInstance() {
		return this;
	}

	@Override
	public void popBackStack() {
		super.onBackPressed();
		// entry drops by one to match the popped fragment, for example from the preview at 3 back
		// to the list at 2.
		entry--;
		// The pop is immediate, so the container already shows the fragment gone back to.
		fragment = getSupportFragmentManager().findFragmentById(R.id.list_reminders);
	}

}
