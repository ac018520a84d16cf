/*
 * Turns one habit list into three archive pages: all, successful and failed habits. Each page is
 * an ArchiveHabitsPagerChildFragment that shares the HabitsActions supplied by the subclass.
 * setContext must run before the pager asks for the count or for items, because it loads the
 * titles and sizes the listener array from them. setHabits fills or refills the three lists.
 * getItem records each page it builds, so notifyDataSetChanged can ask every page built so far to
 * update.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnSortUpdateListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.ui.fragments.ArchiveHabitsPagerChildFragment;

public abstract class AbsArchivePagerAdapter extends FragmentStatePagerAdapter {

	protected AbsBaseActivity activity;
	protected List<DisplayCurrent> failed;
	protected List<DisplayCurrent> succ;
	protected List<DisplayCurrent> habits;
	@SuppressWarnings("FieldCanBeLocal")
	private String[] titles;
	private HabitsActions habitsActions;
	private OnSortUpdateListener[] onSort;

	public AbsArchivePagerAdapter(FragmentManager fm) {
		super(fm);
		// This is called from the superclass constructor, so a subclass override runs before that
		// subclass's own field initializers and constructor body.
		habitsActions = getHabitsActions();
	}

    protected abstract HabitsActions getHabitsActions();

	@Override
	public Fragment getItem(int position) {
		Fragment fr = null;

		switch (position) {
		case 0: //все
			fr = ArchiveHabitsPagerChildFragment.newInstance(habits,
                    ArchiveHabitsPagerChildFragment.ArchiveListType.ALL, habitsActions);
			break;
		case 1: //успешные
			fr = ArchiveHabitsPagerChildFragment.newInstance(succ,
                    ArchiveHabitsPagerChildFragment.ArchiveListType.SUCCESSFUL, habitsActions);
			break;
		case 2: //провал
			fr = ArchiveHabitsPagerChildFragment.newInstance(failed,
                    ArchiveHabitsPagerChildFragment.ArchiveListType.FAILED, habitsActions);
			break;
		default:
			fr = new ArchiveHabitsPagerChildFragment();
		}

		// Every page fragment, including the default one, is cast to OnSortUpdateListener here. A
		// position at or past titles.length throws, because onSort has one slot per title.
		onSort[position] = (OnSortUpdateListener) fr;

		return fr;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		for (OnSortUpdateListener anOnSort : onSort) {
			// pages that were not created yet have no listener
			if (anOnSort != null)
				anOnSort.update();
		}
	}

	public OnSortUpdateListener getCurrentListener(int position) {
		return onSort[position];
	}

	public abstract OnHabitActionListener getOnHabitActionListener();

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	public Context getContext() {
		return activity;
	}

	public void setContext(AbsBaseActivity activity) {
		this.activity = activity;

		titles = activity.getResources().getStringArray(R.array.archive_headers);

		// There is one slot per page title, and a slot stays null until getItem builds that page.
		onSort = new OnSortUpdateListener[titles.length];
	}

	public void setHabits(List<DisplayCurrent> habits) {
		if (habits==null) habits = new ArrayList<>();

		// On the first call the given list object itself is kept, and the two filtered lists are
		// derived from it.
		if (this.habits==null) {
			this.habits = habits;
			failed = getFailed();
			succ = getSuccesfull();
		}
		else
			if (this.habits.isEmpty()) {
				// Later calls refill the same three list objects in place instead of replacing
				// them.
				this.habits.addAll(habits);
				failed.addAll(getFailed());
				succ.addAll(getSuccesfull());

				notifyDataSetChanged();
			}
			else {
				// The full list must be refilled before the filters run, because getFailed and
				// getSuccesfull scan this.habits.
				this.habits.clear();
				this.habits.addAll(habits);

				failed.clear();
				succ.clear();
				failed.addAll(getFailed());
				succ.addAll(getSuccesfull());

				notifyDataSetChanged();
			}
	}

	private List<DisplayCurrent> getFailed() {
		List<DisplayCurrent> cur = new ArrayList<>();

		for (DisplayCurrent habit : habits) {
			// Each habit lands in exactly one of failed or succ, decided only by isFailed.
			if (habit.isFailed())
				cur.add(habit);
		}

		return cur;
	}

	private List<DisplayCurrent> getSuccesfull() {
		List<DisplayCurrent> cur = new ArrayList<>();

		for (DisplayCurrent habit : habits) {
			if (!habit.isFailed())
				cur.add(habit);
		}

		return cur;
	}

}
