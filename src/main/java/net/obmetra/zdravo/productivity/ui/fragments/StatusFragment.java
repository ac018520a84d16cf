/*
 * Supplies app-specific targets to AbsStatusFragment, starting TestActivity for a test and
 * returning an explicit ArchiveActivity intent, while the constructor retains the instance and
 * enables the options menu.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.content.Intent;

import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsStatusFragment;
import net.obmetra.zdravo.productivity.activity.ArchiveActivity;
import net.obmetra.zdravo.productivity.activity.TestActivity;

public class StatusFragment extends AbsStatusFragment{
	

	public StatusFragment() {
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	@Override
	protected void startTestActivity() {
		Intent intent = new Intent(getActivity(), TestActivity.class);
		startActivity(intent);
	}

	@Override
	protected Intent getArchiveIntent() {
		return new Intent (getActivity(), ArchiveActivity.class);
	}

}
