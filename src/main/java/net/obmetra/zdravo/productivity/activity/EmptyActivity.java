package net.obmetra.zdravo.productivity.activity;

import android.content.Intent;

import net.obmetra.zdravo.habitizer_library.activity.AbsEmptyActivity;

/**
 * The launcher: opens the licence until it is accepted, then the active habits, or the add-habit
 * screen when there are none.
 */
public class EmptyActivity extends AbsEmptyActivity {

	/**
	 * Nothing to set up first: each screen opens the database helper it needs itself.
	 */
	@Override
	protected void setApplicationDependencies() {
	}

	@Override
	protected void redirectToStartActivity() {
		Class<?> start;
		if (!spManager.isConfirmed())
			start = UserLicenseActivity.class;
		else if (spManager.hasActiveHabits())
			start = ActiveHabitsActivity.class;
		else
			start = AddHabitActivity.class;
		startActivity(new Intent(this, start));
	}
}
