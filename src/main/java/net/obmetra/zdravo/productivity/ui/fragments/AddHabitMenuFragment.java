/*
 * Runs the add-habit menu for the productivity app. It points the shared-preferences selected
 * database at either the app's default or the user's current one. Each menu choice then opens a
 * screen in AddHabitActivity through onFragmentChanged. Lite builds are pinned to the default
 * database, get an advertisement in place of the recommended screen, and switch to the custom
 * database when custom is chosen. onResume can open the recommended screen after a test returns,
 * and it removes any leftover "dialog" fragment.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;

import net.obmetra.zdravo.habitizer_library.AppType;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsAddHabitMenuFragment;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.productivity.BuildConfig;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;
import net.obmetra.zdravo.productivity.activity.TestActivity;

public class AddHabitMenuFragment extends AbsAddHabitMenuFragment {

    private static final int DEFAULT_DATABASE_NAME = R.string.productivity;

    @Override
    public void onStart() {
        // Runs before super.onStart(), so the selected database is already updated when the base
        // class's onStart runs.
        default_db = getString(DEFAULT_DATABASE_NAME);
        // Lite builds always select the default database. Other builds pass default_db to
        // getCurrentDB and select whatever it returns.
        if (BuildConfig.applicationType == AppType.LITE) {
            spManager.updateSelectedDB(default_db);
        } else {
            spManager.updateSelectedDB(spManager.getCurrentDB(default_db));
        }
        super.onStart();
    }

    @Override
    protected void onSelectPreinstalled() {
        spManager.updateSelectedDB(spManager.getCurrentDB(default_db));
        ((AddHabitActivity)getActivity()).onFragmentChanged(OnFragmentChangeListener.FragmentsType
                .ADD_TASK_ALL,null);
    }

    @Override
    protected void onSelectRecommended() {
        if (BuildConfig.applicationType == AppType.LITE) {
            PromotionsHelper.showAdvertisement(getActivity());
        } else {
            // The recommended screen opens here only when startTestIfShould returns false.
            // Otherwise onResume opens it on return from the test.
            if (!startTestIfShould(TestActivity.class)) {
            	showTestFragment();
            }
        }
    }

    @Override
    protected void onSelectCustom() {
        if (BuildConfig.applicationType == AppType.LITE) {
            spManager.updateSelectedDB(getString(R.string.custom));
        }
        ((AddHabitActivity)getActivity()).onFragmentChanged(OnFragmentChangeListener.FragmentsType
                .ADD_TASK_USERS, null);
    }
    
	@Override
	protected void showTestFragment() {
		((AddHabitActivity)getActivity()).onFragmentChanged(OnFragmentChangeListener.FragmentsType
                .ADD_TASK_REC,null);
	}

	@Override
	protected Goal.GoalDB getDefaultDB() {
		return Goal.GoalDB.PRODUCTIVITY;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setTitle(R.string.habits_title);
		bar.setSubtitle(R.string.add_habits_menu);
		bar.show();
		// Both the intent's "test result" extra and afterTest must be true. afterTest is cleared
		// first, so later resumes with the same intent do not switch screens again.
		if (getActivity().getIntent().getBooleanExtra("test result",false)){
			if (afterTest) {
				afterTest = false;
				((AddHabitActivity)getActivity()).onFragmentChanged(
						OnFragmentChangeListener.FragmentsType.ADD_TASK_REC,null);
			}
		}
		// Removes a fragment left under the "dialog" tag so it is not shown again over the menu.
		Fragment test = getFragmentManager().findFragmentByTag("dialog");
        if (test != null) {
            getFragmentManager().beginTransaction().remove(test).commit();
        }
	}
}
