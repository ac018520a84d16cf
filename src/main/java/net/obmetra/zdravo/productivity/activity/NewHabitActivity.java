/*
 * Shows the NEW_TASK form, requested only on a fresh start, so a recreated activity with saved
 * state does not request it again.
 */
package net.obmetra.zdravo.productivity.activity;

import android.os.Bundle;

import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;

/**
 * Form of a new habit.
 */
public class NewHabitActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.NEW_TASK, null);
		}
	}
}
