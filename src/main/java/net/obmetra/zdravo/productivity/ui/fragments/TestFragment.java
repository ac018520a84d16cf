/*
 * Directs AbsTestFragment's add-habit action to AddHabitActivity by returning an explicit intent
 * for it.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.content.Intent;

import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsTestFragment;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;

public class TestFragment extends AbsTestFragment{

	@Override
	protected Intent getAddHabitIntent(){
		return new Intent(getActivity(), AddHabitActivity.class);
	}

}
