/*
 * Pager adapter for archived habits that supplies archive-specific habit actions: the lite action
 * set in LITE builds and the full archive set otherwise. newInstance is the intended way to build
 * one, because it also sets the context and the habit list that the listener works on. The
 * listener removes habits from all three lists the adapter keeps and refreshes the pages. Sharing
 * only records analytics events with Google Analytics and Flurry. Info looks up the habit's
 * TargetGoal and opens HabitStatusActivity with it; the motivator and stop actions do nothing
 * here.
 */
package net.obmetra.zdravo.productivity.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.AppType;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActions;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActionsArchive;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActionsArchiveLite;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.adapters.AbsArchivePagerAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.productivity.BuildConfig;
import net.obmetra.zdravo.productivity.activity.HabitStatusActivity;

public class ArchivePagerAdapter extends AbsArchivePagerAdapter{

	@Override
	protected HabitsActions getHabitsActions() {
		// Each call builds a new actions object, with a new listener from
		// getOnHabitActionListener.
		return BuildConfig.applicationType == AppType.LITE ? 
				new HabitsActionsArchiveLite(getOnHabitActionListener()) :
					new HabitsActionsArchive(getOnHabitActionListener());
	}

	public ArchivePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public static ArchivePagerAdapter newInstance(AbsBaseActivity activity, 
			FragmentManager fm, List<DisplayCurrent> habits) {
		ArchivePagerAdapter f = new ArchivePagerAdapter(fm);
		f.setContext(activity);
		f.setHabits(habits);
		return f;
	}

	@Override
	public OnHabitActionListener getOnHabitActionListener() {
		// A new anonymous listener is created on every call; it works directly on the adapter's
		// habits, succ and failed lists and its activity.
		OnHabitActionListener onHabitActionListener = new OnHabitActionListener() {

			@Override
			public void removeHabit(DisplayCurrent item) {
				// The item is removed from all three lists so they stay consistent before the
				// pages are refreshed.
				habits.remove(item);
				succ.remove(item);
				failed.remove(item);
				notifyDataSetChanged();
			}

			@Override
			public void motivatorAction(DisplayCurrent item) {
			}

			@Override
			public void shareHabit(DisplayCurrent item) {
				// Logs a Google Analytics event with category "User press share button" and action
				// "Archive screen"; no sharing itself happens here.
				EasyTracker easyTracker = EasyTracker
						.getInstance(activity);
				easyTracker.send(MapBuilder.createEvent(
						"User press share button",
						"Archive screen", null, null)
						.build());

				// The Flurry event carries the same pair of strings as a single-entry parameter
				// map.
				Map<String, String> articleParams = new HashMap<String, String>(
						1);
				articleParams.put("User press share button",
						"Archive screen");

				FlurryAgent.logEvent("User press share button",
						articleParams);
			}

			@Override
			public void stopHabit(DisplayCurrent item) {
			}

			@Override
			public void onInfo(DisplayCurrent item) {
				AbsDatabaseHelper helper = activity.getDatabaseHelper();
				// The goal is read from the database by the item's target-goal id and handed to
				// HabitStatusActivity under the "target" extra.
				TargetGoal target = helper.getTargetGoalById(item.getIdTargetGoal());
				Intent intent = new Intent(activity, HabitStatusActivity.class);
				intent.putExtra("target", target);
				activity.startActivity(intent);
			}
		};

		return onHabitActionListener;
	}
	
}
