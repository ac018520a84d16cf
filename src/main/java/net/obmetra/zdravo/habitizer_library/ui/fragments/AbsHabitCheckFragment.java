/*
 * Shows the daily checklist of active habits, saves the user's checked or unchecked answers as
 * Current rows, and judges each habit's weeks after every save. Saving goes onAccept → refresh →
 * closeIfAllChecked. onAccept writes rows, sends motivator data and queues week-end or
 * habit-finished dialogs in finishDialogs, and each queued dialog adds one to dialogsCount.
 * invokeFinishDialogs shows the queue once social dialogs allow it. Each dialog's close callback
 * subtracts one again, and refresh and closeIfAllChecked act only once dialogsCount is back to
 * zero. checkFailed runs the same week test on load and on pause, so weeks that lapsed while the
 * app was closed are also restarted.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.obmetra.zdravo.habitizer_library.IContentChecker;
import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.adapters.HabitCheckAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.OnCloseDialogListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnSaveListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.message.MotivationalList;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.notifications.HabitizerNotificationReceiver;
import net.obmetra.zdravo.habitizer_library.notifications.Notificator;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.HabitStatusDialog;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.MotivatorHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.socials.SocialsUIHelper;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Subclasses only supply the motivator service class through getServiceClass; the check flow
 * itself is shared.
 */
public abstract class AbsHabitCheckFragment extends SherlockFragment implements IContentChecker,
 OnSaveListener, OnCloseDialogListener, HabitStatusDialog.OnHabitSuccessListener {

	// MEMBERS

	/**
	 * Data base helper.
	 */
	protected AbsDatabaseHelper helper;
	/**
	 * Adapter for habit check list.
	 */
	protected HabitCheckAdapter adapter;
	/**
	 * List for container habit check list.
	 */
	protected ListView listView;
	/**
	 * Container for data for creating adapter for <code>ListView</code>.
	 */
	private List<DisplayCurrent> list = new ArrayList<DisplayCurrent>();
	/**
	 * Closing dialog counter.
	 */
	private int dialogsCount = 0;
	/**
	 * Closing dialog fragments.
	 */
	private Queue<HabitStatusDialog.Builder> finishDialogs;

	// CONSTRUCTORS

	public AbsHabitCheckFragment() {
		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected would
		// never be called.
		setHasOptionsMenu(true);
	}

	// STATIC METHODS

	/**
	 * Check if week fail
	 * @param target which week and habit check
	 * @param helper DatabaseHelper for DB operation
	 * @return returns true if week fail
	 * @throws SQLException
	 */
	public static boolean isFailedWeek(TargetGoal target, AbsDatabaseHelper helper) throws SQLException {

		// The goal is refreshed further down, only when at least one non-empty week exists.
		Dao<Goal, Integer> gDao = helper.getGoalDao();
		// converter from list to status list, see toolkit
		List<List<Current>> weeks = FragmentsFillToolKit.getWeeks(target, helper, false);
		List<List<Current.Status>> statusL = FragmentsFillToolKit.convertToStatusWeeks(weeks);

		List<List<Current.Status>> status = new ArrayList<List<Current.Status>>();
		// Empty week lists are dropped, so every entry of status holds at least one status.
		for (int i = 0; i < statusL.size(); i++) // skip empty weeks
			if (statusL.get(i).size() != 0) status.add(statusL.get(i));

		if (status.size() != 0) {

			// refresh data base info about goal and how many fails we can to have per week
			gDao.refresh(target.getGoal());

			// Starts at -1 so the first pass through the do-while tests index 0. Example: one
			// missed day allowed and a week of CHECKED, UNCHECKED, UNCHECKED gives a count of 2 >
			// 1, so the method returns true.
			int j = -1;
			do {

				j++;

				// check amount of missed in the week i.e. if less or more then allowed
				if (AbsHabitCheckFragment.getUncheckedCount(status.get(j)) > target.getGoal().getNumOfMissedDays()) {

					// One week over the limit is enough; later weeks are not looked at.
					return true;

				}

			}
			while (j < status.size() - 1); // check if it is the end of the list of weeks

			// return true if it is
			return status.get(j).size() == target.getDaysCount() &&
			AbsHabitCheckFragment.getUncheckedCount(status.get(j)) > target.getGoal().getNumOfMissedDays();

		} else return false;

	}

	/**
	 * Check week and if it is the successful one return true
	 * @param target week and habit association
	 * @param helper DatabaseHelper for DB operations
	 * @return true if week was successful
	 * @throws SQLException
	 */
	private static boolean isSuccessfulWeek(TargetGoal target, AbsDatabaseHelper helper) throws SQLException {

		// Same week loading and empty-week filtering as isFailedWeek, but only the last non-empty
		// week decides the result.
		Dao<Goal, Integer> gDao = helper.getGoalDao();
		// converter from list to status list, see toolkit
		List<List<Current>> weeks = FragmentsFillToolKit.getWeeks(target, helper, false);
		List<List<Current.Status>> statusL = FragmentsFillToolKit.convertToStatusWeeks(weeks);

		List<List<Current.Status>> status = new ArrayList<List<Current.Status>>();
		for (int i = 0; i < statusL.size(); i++) // skip empty weeks
			if (statusL.get(i).size() != 0) status.add(statusL.get(i));

		if (status.size() != 0) {

			// refresh data base info about goal and how many fails we can to have per week
			gDao.refresh(target.getGoal());

			// Every kept week is non-empty, so i stays above zero and the loop runs j up to the
			// last index; i then holds that week's entry count.
			int i = 0, j = -1;
			do {

				j++;
				i = status.get(j).size();

			}
			while (i > 0 && j < status.size() - 1);

			// if there was some fails then week was not successful
			return AbsHabitCheckFragment.getUncheckedCount(status.get(j)) <= target.getGoal().getNumOfMissedDays() &&
			i == target.getDaysCount();

		} else return false;

	}

	/**
	 * Returns amount of uncheched habits in the week.
	 * @param list week to check the amount of uncheched
	 * @return uncheched counter
	 */
	private static int getUncheckedCount(List<Current.Status> list) {
		// Counts only UNCHECKED; CHECKED and the restart or started markers add nothing to the
		// missed-day total.
		int n = 0;
		for (Current.Status status : list) {
			if (status == Current.Status.UNCHECKED) n++;
		}
		return n;
	}

	// INHERITANCE METHODS

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items added by the activity or other fragments, so only the
		// habit_check menu is shown.
		menu.clear();
		inflater.inflate(R.menu.habit_check, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// we process selected menu items
		int id = item.getItemId();

		if (id == R.id.habit_action_check) {

			// The adapter's map is keyed by list position, and only rows the user has answered
			// appear in it.
			Map<Integer, Boolean> checked = adapter.getResult();

			try {
				onAccept(checked);
				Toast.makeText(getActivity(),
					getResources().getString(R.string.toast_changes_have_been_saved),
					Toast.LENGTH_SHORT)
					.show();
			} catch (SQLException e) {
				Toast.makeText(getActivity(), R.string.err_save_failed, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

			// Rebuilds the list from the rows just written and re-runs checkFailed; this does
			// nothing while result dialogs are pending.
			refresh();

			// Reads the list refresh just rebuilt. If dialogs are pending, closing is deferred to
			// the dialog callbacks.
			closeIfAllChecked();

			return true;

		} else if (id == android.R.id.home) {

			((AbsBaseActivity) getActivity()).toggleSlidingMenuIfAvailable();
			return true;

		} else return false;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so list and the queued dialogs survive
		// rotation.
		setRetainInstance(true);

		// create list for dialogs
		finishDialogs = new LinkedList<HabitStatusDialog.Builder>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.show();
		bar.setTitle(R.string.habits_title);
		bar.setSubtitle(R.string.habits_check_subtitle);

		// helper and the two managers are assigned here, before any method that uses them can run;
		// refresh and checkFailed rely on them.
		helper = ((AbsBaseActivity) getActivity()).getDatabaseHelper();

		hnManager = HabitNotificationManager.getInstance(getActivity());

		spManager = SharedPrefsManager.getInstance(getActivity());

		if (spManager.canShowMotivationalMessage()) {

			showMessage();

		}

		// Dismisses any pending habit reminder, since the user has now opened the checklist.
		Notificator.cancelNotification(getActivity());
		HabitizerNotificationReceiver.closeNotification(getActivity());

		View v = inflater.inflate(R.layout.fragment_habit_check, null);

		listView = (ListView) v.findViewById(R.id.habit_check_list);
		// adapter is still null on first creation; onResume then calls refresh, which builds and
		// sets the real adapter.
		listView.setAdapter(adapter);

		return v;
	}

	/**
	 * Showing message with some motivation for use in the app.
	 */
	private void showMessage() {

		Handler h = new Handler();
		// Runs one second later, so the toast appears over the already laid-out screen.
		h.postDelayed(new Runnable() {

			@Override
			public void run() {

				SuperActivityToast toast = new SuperActivityToast(getActivity(), SuperToast.Type.STANDARD);
				toast.setDuration(6000);
				toast.setText(getRandomMotivationalMessage());
				toast.show();

				// Records the showing, so canShowMotivationalMessage can limit how often it
				// appears.
				spManager.motivationalMessageShown();

			}
		}, 1000);

	}

	/**
	 * Returning random motivational message from motivational resource file,
	 * convert it to String and return.
	 * @return String random motivational message
	 */
	private String getRandomMotivationalMessage() {

		Serializer serializer = new Persister();

		try {

			Class<MotivationalList> c = MotivationalList.class;
			InputStream stream =
				getActivity().getResources().openRawResource(R.raw.motivational_messages);
			// Simple XML's Persister builds the MotivationalList from the raw XML resource.
			MotivationalList list = serializer.read(c, stream);
			stream.close();

			// Rounding can reach size itself, which the next line clamps. Example: 10 messages and
			// a random value of 0.97 gives 9.7, which rounds to 10 and is clamped to index 9.
			int num = (int) Math.round(Math.random() * list.getMessages().size());
			if (num < 0) num = 0;
			if (num >= list.getMessages().size()) num = list.getMessages().size() - 1;
			return list.getMessages().get(num).getText();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any read or parse failure is only logged, and the toast then gets null text.
		return null;
	}

	public void refresh() {

		// Runs only when no result dialogs are pending, so the list under open dialogs is not
		// replaced.
		if (dialogsCount == 0) {

			dialogsCount = 0;
			try {
				list.clear();
				// The list object is kept and refilled in place, so callers holding this list see
				// the new rows.
				list.addAll(FragmentsFillToolKit.getCheckList(helper.getActiveTargets(), helper));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// No active habits are left to check, so the host activity is closed.
			if (list.isEmpty()) getActivity().finish();

			// A fresh adapter also discards any answers held by the previous one.
			adapter = new HabitCheckAdapter(getActivity(), list);
			listView.setAdapter(adapter);
			// in case when user didn' present in the app for more than the week
			checkFailed();

		}
	}

	/**
	 * Check if all views from the UI were clicked and if true exit fragment.
	 *
	 */
	private void closeIfAllChecked() {

		if (dialogsCount == 0) {

			boolean all = true;
			for (DisplayCurrent item : list) {
				// A null isChecked marks a row the user has not answered yet.
				if (item.isChecked() == null) {
					all = false;
					break;
				}
			}

			if (all) getActivity().finish();

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads data only on the first resume; a retained instance keeps its filled list across
		// rotation.
		if (list.isEmpty()) refresh();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Habits whose week lapsed are also handled when the user leaves the screen.
		checkFailed();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Schedules the next reminder with the habit data as it stands after this visit.
		Notificator.setNotification(getActivity(), helper);
	}

	/**
	 * If user wasn't present in the app for than the week this method used for
	 * processing when week was fail.
	 */
	private void checkFailed() {

		try {

			Dao<TargetGoal, Integer> tDao = helper.getTargetGoalDao();
			Dao<Current, Integer> cDao = helper.getCurrentDao();
			Dao<Goal, Integer> gDao = helper.getGoalDao();
			QueryBuilder<TargetGoal, Integer> tBuilder = tDao.queryBuilder();
			QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();

			// Midnight today, so "before today" means any earlier calendar day.
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);

			for (DisplayCurrent displayCurrent : list) {

				// The query builders are reused for every row, so each where clause is cleared
				// after prepare to keep conditions from piling up.
				cBuilder.where().eq("target_goal", displayCurrent.getIdTargetGoal());
				PreparedQuery<Current> cPrep = cBuilder.prepare();

				List<Current> currents = cDao.query(cPrep);
				cBuilder.clear();

				tBuilder.where().eq("id_taget", displayCurrent.getIdTargetGoal());
				PreparedQuery<TargetGoal> tPrep = tBuilder.prepare();
				TargetGoal target = tDao.queryForFirst(tPrep);
				tBuilder.clear();

				// Takes the last Current row as the latest entry, so each listed target needs at
				// least one Current row. A restart is written only for a failed week whose last
				// entry is from an earlier day.
				if (isFailedWeek(target, helper)
					&&
					(currents.get(currents.size() - 1).getDate().compareTo(
					today.getTime()) < 0)) {

					gDao.refresh(target.getGoal());
					startMotivator(target.getGoal(), Motivator.Status.WEEK_FAIL);

					Calendar date = Calendar.getInstance();
					date.setTime(currents.get(currents.size() - 1).getDate());
					date.roll(Calendar.DAY_OF_MONTH, true);
					Current current;
					// The restart status follows the goal's consecutive-weeks setting, and the
					// marker row gets the date of the last entry.
					if (target.getGoal().isConsecutiveWeeks()) {
						current =
							new Current(target,
								currents.get(currents.size() - 1).getDate(),
								Current.Status.RESTART_CONSECUTIVE);
					} else {
						current =
							new Current(target,
								currents.get(currents.size() - 1).getDate(),
								Current.Status.RESTART_WEEK);
					}

					spManager.updateActiveHabits(true);

					// The restart row makes later week splits start over; the negative week-end
					// dialog is queued right after.
					cDao.create(current);

					getWeekEndDialog(displayCurrent, false);
				}
			}

			// Shows any week-end dialogs queued in this pass.
			invokeFinishDialogs();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On accept button click event.
	 */
	private void onAccept(Map<Integer, Boolean> checked) throws SQLException {

		Dao<Current, Integer> cDao = helper.getCurrentDao();
		Dao<TargetGoal, Integer> tDao = helper.getTargetGoalDao();
		QueryBuilder<TargetGoal, Integer> tBuilder = tDao.queryBuilder();
		QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();

		// Both calendars are cut to midnight; date is then overwritten per row with that row's
		// begin date.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		Calendar date = Calendar.getInstance();
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);

		for (int i = 0; i < list.size(); i++) {

			Log.d("DEBUG",
				"HabitCheckFragment/onAccept checked.get(i) = "
					+ String.valueOf(checked.get(i)));

			// A null entry means the row was left untouched, so nothing is written for it.
			if (checked.get(i) != null) {

				DisplayCurrent item = list.get(i);

				tBuilder.where().eq("id_taget", item.getIdTargetGoal());
				PreparedQuery<TargetGoal> tPrep = tBuilder.prepare();
				TargetGoal target = tDao.queryForFirst(tPrep);

				// setTime replaces the zeroed fields, so date equals today only when the stored
				// begin date is exactly today's midnight.
				date.setTime(list.get(i).getBeginDate());

				cBuilder.where().eq("id", list.get(i).getCurrentId());
				PreparedQuery<Current> cPrep = cBuilder.prepare();
				Current current = cDao.queryForFirst(cPrep);

				// Re-schedules the habit's own reminder when its target has one.
				if (target.isHasNotification()) hnManager.createNotification(
					helper.getHabitNotification(target), true, helper);

				// if result is for today
				if (today.compareTo(date) == 0
					&& list.get(i).getCurrentId() != 0
					&& current.getStatus() != Current.Status.RESTART_CONSECUTIVE
					&& current.getStatus() != Current.Status.RESTART_WEEK) {

					// if this is the first entry
					if (current.getStatus() == Current.Status.STARTED
						|| current.getStatus() == Current.Status.RESTART) {

						current =
							new Current(target,
								item.getBeginDate(), null);
						// set appropriate status
						if (checked.get(i)) current.setStatus(Current.Status.CHECKED);
						else {
							current.setStatus(Current.Status.UNCHECKED);
						}
						cDao.create(current);

					}

					// ... else the habit is already started
					else {
						// An answer for today already exists, so it is changed in place instead of
						// adding a second row.
						if (checked.get(i)) current.setStatus(Current.Status.CHECKED);
						else current.setStatus(Current.Status.UNCHECKED);
						cDao.update(current);
					}

				} else { // else the entry is for another day
					// Answers for any other day, or rows without a usable current, always add a
					// new dated row.
					if (checked.get(i)) current =
						new Current(target,
							date.getTime(), Current.Status.CHECKED);
					else current =
						new Current(target,
							date.getTime(), Current.Status.UNCHECKED);
					cDao.create(current);
				}

				Dao<Goal, Integer> gDao = helper.getGoalDao();
				gDao.refresh(target.getGoal());
				Goal goal = target.getGoal();

				// Judging order matters: a failed week for a past day restarts; otherwise, when
				// all weeks are full and none failed, the habit is finished; otherwise a completed
				// good week gets a positive dialog.
				if (isFailedWeek(target, helper) && date.compareTo(today) < 0) {

					Current restart;
					if (goal.isConsecutiveWeeks()) {
						restart =
							new Current(target,
							date.getTime(), Current.Status.RESTART_CONSECUTIVE);
					} else {
						restart =
							new Current(target,
							date.getTime(), Current.Status.RESTART_WEEK);
					}
					cDao.create(restart);
					startMotivator(target.getGoal(), Motivator.Status.WEEK_FAIL);
					getWeekEndDialog(item, false);

				} else if (isHabitFinished(target)
					&& !isFailedWeek(target, helper)) {

					startMotivator(target.getGoal(), Motivator.Status.SUCCESS);
					// Marks the target SUCCESSFULLY; finishHabit then queues the success dialog.
					FragmentsFillToolKit.setStatus(getActivity(), target.getId(),
						Current.Status.SUCCESSFULLY, helper);
					finishHabit(target);

				} else if (isSuccessfulWeek(target, helper)) {

					getWeekEndDialog(item, true);

				}
			}
		}

		// Called once after the loop, whatever was saved.
		spManager.updateActiveHabits(true);

		invokeFinishDialogs();
	}

	/**
	 * Invoke completed habits dialogs.
	 */
	private void invokeFinishDialogs() {

		final Handler handler = new Handler();
		// Checks every 200 ms and reposts itself until the social dialogs are closed and a new
		// dialog is allowed.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d("DEBUG", "is all fb dialog closed: " + SocialsUIHelper.isAllFBDialogsClosed());
				if (SocialsUIHelper.isAllFBDialogsClosed() && SocialsUIHelper.isCanInvokeDialog()) {

					int i = 0;
					for (HabitStatusDialog.Builder builder : finishDialogs) {
						// Numbers the dialogs down from the pending total. Example: with 3 queued
						// and dialogsCount 3 they are shown as 3, 2 and 1.
						builder.show(dialogsCount - i,
							getActivity());
						i++;
					}
					// Emptied after showing, so a later call does not show the same dialogs again.
					finishDialogs.clear();
				} else {
					invokeFinishDialogs();
				}

			}
		}, 200);

	}

	/**
	 * Called when the habit is finished
	 * @param target target to set success status
	 * @throws SQLException
	 */
	private void finishHabit(TargetGoal target) throws SQLException {

		// A minimal row with only the goal text and target id, enough for the success dialog.
		DisplayCurrent tmp = new DisplayCurrent();
		tmp.setGoal(target.getGoal().getText());
		tmp.setIdTargetGoal(target.getId());

		finishDialogs.add(new HabitStatusDialog.Builder(tmp, getActivity(),
			helper, getSherlockActivity().getSupportFragmentManager()).setWeekEnd(false)
			.setOnHabitSuccessListener(this));
		// Balanced by the decrement in setSuccessStatus when this dialog reports back.
		dialogsCount++;

		Log.d("DEBUG", "dialogs count: " + dialogsCount);

	}

	@Override
	public void setSuccessStatus(DisplayCurrent current) {

		// refresh and closeIfAllChecked below act only once this reaches zero, after the last open
		// dialog.
		dialogsCount--;

		Log.d("DEBUG", "dialogs count: " + dialogsCount);

		refresh();

		closeIfAllChecked();

	}

	/**
	 * Check if the habit is finished and return the result
	 *
	 * @param target
	 *            TargetGooal that allows to get habit from the user list and
	 *            check it
	 * @return boolean status
	 * @throws SQLException
	 */
	private boolean isHabitFinished(TargetGoal target) throws SQLException {

		boolean finished = false;

		// Finished means every week holds exactly getDaysCount entries. Example: daysCount 7 with
		// weeks of 7, 7 and 5 entries gives false; an empty week list gives true.
		List<List<Current>> weeks = FragmentsFillToolKit.getWeeks(target, helper, false);

		for (List<Current> list : weeks) {

			if (list.size() != target.getDaysCount()) return finished;

		}

		finished = true;
		return finished;
	}

	@Override
	public boolean isContentChanged() {

		Map<Integer, Boolean> checked = adapter.getResult();

		// Any answered row counts as a change.
		if (checked.isEmpty()) return false;
		else return true;

	}

	private void getWeekEndDialog(DisplayCurrent habit, boolean positive) {

		// positive selects the good-week or failed-week form; onCloseDialog reports back when it
		// closes.
		finishDialogs.add(new HabitStatusDialog.Builder(habit, getActivity(), helper,
			getSherlockActivity().getSupportFragmentManager()).setPositive(positive)
			.setOnCloseDialogListener(this));

		// Balanced by the decrement in onCloseDialog.
		dialogsCount++;

		Log.d("DEBUG", "dialogs count: " + dialogsCount);

	}

	@Override
	public void onCloseDialog() {

		dialogsCount--;

		Log.d("DEBUG", "dialogs count: " + dialogsCount);

		refresh();

		closeIfAllChecked();

	}

	@Override
	public boolean onSaveResults() {

		// Stays false when saving throws, so the caller knows the activity was left open.
		boolean saved = false;
		Map<Integer, Boolean> checked = adapter.getResult();

		try {
			onAccept(checked);
			Toast.makeText(getActivity(),
				getResources().getString(R.string.toast_changes_have_been_saved), Toast.LENGTH_SHORT)
				.show();
		} catch (SQLException e) {
			Toast.makeText(getActivity(), R.string.err_save_failed, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return saved;
		}

		// Unlike the menu action, this save closes the activity right away, without refresh or
		// closeIfAllChecked.
		getActivity().finish();

		return true;

	}

	@Override
	public void onCancel() {

	}

	// MEMBERS

	/**
	 * Manager for local storage.
	 */
	protected SharedPrefsManager spManager;
	/**
	 * Manager for notifications.
	 */
	protected HabitNotificationManager hnManager;

	// INTERESTINGS

	/**
	 * Returns service class for motivator which mast extends Service.
	 * @return Class of the Service which mast be AbsMotivatorService extended
	 */
	protected abstract Class getServiceClass();

	/**
	 * Start service for motivator extended from AbsMotivatorService class.
	 * @param goal Goal allows to start motivator according to exact goal
	 * @param status Status allows to start motivator according to exact status
	 */
	protected void startMotivator(Goal goal, Motivator.Status status) {
		// Goals without a motivator send nothing; otherwise the data goes to the subclass's
		// service class.
		if (goal.getMotivator() != null) MotivatorHelper.sendData(goal, status, this,
			getServiceClass());

	}
}
