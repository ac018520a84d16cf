/*
 * Shows the HELP screen, requested only on a fresh start, so a recreated activity with saved state
 * does not request it a second time.
 */
package net.obmetra.zdravo.productivity.activity;

import android.os.Bundle;

import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;

/**
 * The help screen.
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.HELP, null);
		}
	}
}
