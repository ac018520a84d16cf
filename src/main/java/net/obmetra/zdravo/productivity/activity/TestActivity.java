/*
 * Hosts the TEST fragment and loads it only on a fresh start. Back navigation is intercepted while
 * the fragment reports unsaved changes.
 */
package net.obmetra.zdravo.productivity.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.obmetra.zdravo.habitizer_library.IContentChecker;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnSaveListener;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.NotSavedDialog;

public class TestActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load fragment, if it's the first start of activity.
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.TEST, null);
		}
	}

	@Override
	public void onBackPressed() {
		// Does not allow back action with unsaved data. Show dialog.
		if (fragment != null && ((IContentChecker) fragment).isContentChanged()) {
			// The fragment must implement both IContentChecker and OnSaveListener; it is passed to
			// the dialog as the save listener.
			DialogFragment dialog = NotSavedDialog.getInstance(
					(OnSaveListener) fragment, null);
			dialog.show(getSupportFragmentManager(), "dialog");
		} else {
			super.onBackPressed();
		}
	}
}
