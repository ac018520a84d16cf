/*
 * Shows the STATUS statistics screen, requested only on a fresh start, so a recreated activity
 * with saved state does not request it again.
 */
package net.obmetra.zdravo.productivity.activity;

import android.os.Bundle;

import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;

/**
 * Overall statistics of the habits.
 */
public class StatusActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.STATUS, null);
		}
	}
}
