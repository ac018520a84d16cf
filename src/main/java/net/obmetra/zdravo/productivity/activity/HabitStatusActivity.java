/*
 * Shows the HABIT_STATUS screen for the habit passed in the serializable "target" extra; only a
 * fresh start requests it, so a recreated activity does not request it again.
 */
package net.obmetra.zdravo.productivity.activity;

import android.os.Bundle;

import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;

/**
 * Details of one habit, given as the extra "target".
 */
public class HabitStatusActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.HABIT_STATUS,
					getIntent().getSerializableExtra("target"));
		}
	}
}
