package net.obmetra.zdravo.productivity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.slidingmenu.lib.SlidingMenu;

import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.productivity.ui.fragments.ArchiveHabitsPagerParentFragment;

public class ArchiveActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState==null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.ARCHIVE, null);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (fragment!=null)
			((ArchiveHabitsPagerParentFragment) fragment).setPage(intent.getByteExtra("open page", (byte) 0));
		else {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.ARCHIVE, null);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The sliding menu answers touches at the margin only while the archive is shown, so swipes
		// are left to the pager.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

	}

}
