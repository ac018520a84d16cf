package net.obmetra.zdravo.habitizer_library.tasks;

import android.os.AsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.ListHelper;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

/**
 * Task for generation of the displayed list of active habits.
 * Checks the list and counts unchecked dates in background task 
 * and stores the count in the given {@link ListHelper}
 *
 */
public class DisplayItemsGenerator extends AsyncTask<ListHelper, Object, Void> {
	/**
	 * @param helper - current Database helper
	 */
	private AbsDatabaseHelper helper;
	/**
	 * @param list - list which will contain {@link DisplayCurrent} instances for target goals
	 */
	private List<DisplayCurrent> list = new ArrayList<DisplayCurrent>();
	/**
	 * @param param - list with performs for running task
	 */
	private ListHelper param;
	/**
	 * @param canOpenCheckActivity - returns from generation
	 */
	private boolean canOpenCheckActivity;
	/**
	 * @param spManager - updates and saves data in shared preferences  
	 */
	private SharedPrefsManager spManager;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(ListHelper... params) {
		param = params[0];
		helper = param.helper;
		spManager = SharedPrefsManager.getInstance(param.context);
		
		try {
			List<TargetGoal> list = helper.getActiveTargets();
			if(!list.isEmpty()) {
				// Only active targets are listed; canOpenCheckActivity is true when any of them
				// has something to check.
				this.list = FragmentsFillToolKit.generateDisplayCurrent(list, helper);
				this.canOpenCheckActivity = !FragmentsFillToolKit.getCheckList(list, helper).isEmpty();
				
				// insert all dates in set to avoid possible duplication items and only then will count all
				Set<Long> dates = new HashSet<Long>();
				for(TargetGoal targetGoal : list) {
					 List<List<Current>> weeks = FragmentsFillToolKit.getWeeks(targetGoal, helper, false);
					 dates.addAll(FragmentsFillToolKit.getDatesForCheck(weeks, helper, targetGoal));
				}
				param.uncheckedCount = dates.size();
			} else {
				this.list = new ArrayList<DisplayCurrent>();
				this.canOpenCheckActivity = false;
				param.uncheckedCount = 0;
			}
		} catch (SQLException e) {
			// On a database error the list shows what was made before it, at first nothing.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The shared list is replaced in place so the adapter bound to it sees the new rows.
		param.list.clear();
		param.list.addAll(this.list);
		param.adapter.notifyDataSetChanged();
		param.refreshListener.onListRefreshed(canOpenCheckActivity);
		
		// The flag is cleared only after the list is shown; on cancel it is set again so the list
		// is rebuilt later.
		spManager.updateActiveHabits(false);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// spManager is set in doInBackground, so a cancel before it ran is skipped via the param
		// check.
		if(param != null) spManager.updateActiveHabits(true);
	}
	
	
}
