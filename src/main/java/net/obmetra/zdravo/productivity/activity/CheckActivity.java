/*
 * Shows the daily habit check (HABIT_CHECK) on a fresh start only; when savedInstanceState is
 * non-null, as after rotation, the screen is not requested again.
 */
package net.obmetra.zdravo.productivity.activity;

import android.os.Bundle;

import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;

/**
 * The daily check of the habits due.
 */
public class CheckActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.HABIT_CHECK, null);
		}
	}
}
