/*
 * Abstract base for a screen that lists active habits in a grid, loads them in the background
 * through DisplayItemsGenerator, shows a loading fragment meanwhile, and puts a check button with
 * an unchecked-habits badge into the action bar. refresh hands the shared list, adapter, grid and
 * this fragment as refresh listener to the generator via a ListHelper; onRefreshStarted shows the
 * loading view and onListRefreshed restores the grid. Menu actions restart or fail every listed
 * habit in the database and then refresh. When a finished refresh leaves the list empty, the
 * fragment opens the add-habit screen and finishes its activity. Subclasses supply the add and
 * check screens, habit actions, habit info and the motivator service class.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.readystatesoftware.viewbadger.BadgeView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.adapters.TaskAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnInfoListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnRefreshListListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.ListHelper;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.notifications.Notificator;
import net.obmetra.zdravo.habitizer_library.tasks.DisplayItemsGenerator;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.LoadingDialog;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.MotivatorHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.socials.SocialsUIHelper;

public abstract class AbsActiveHabitFragment extends SherlockFragment
		implements OnRefreshListListener, OnInfoListener {

	public static final int DAYS_IN_WEEK = 7;
	protected GridView gridView;
	/**
	 * Shared by reference with the adapter and with each ListHelper, so the generator and the
	 * adapter work on the same items.
	 */
	protected List<DisplayCurrent> list = new ArrayList<>();
	/**
	 * Most recent refresh request; setABView reads its uncheckedCount, so refresh must have built
	 * it before the action bar view is set.
	 */
	protected ListHelper param;
	protected DisplayItemsGenerator worker;
	protected TaskAdapter adapter;
	protected Fragment fragment;
	protected HabitNotificationManager hnManager;
	protected SharedPrefsManager spManager;
	/**
	 * Static, so the latest refresh result is shared across all instances of every subclass; it
	 * gates opening the check screen.
	 */
	protected static boolean canOpenCheckActivity = false;
	protected AbsDatabaseHelper helper;
	protected int index;
	
	/**
	 * Makes the empty-list redirect in finishActivity happen at most once per instance.
	 */
	protected boolean addHabitWasOpened = false;
	/**
	 * When true, onStart skips its automatic refresh.
	 */
	protected boolean finished = false;

	protected final static String TAG = "ActiveHabitFragment";

	private HabitsActions habitsActions;

	/**
	 * Retaining the instance keeps list, worker and flags across configuration changes; the
	 * options menu comes from onCreateOptionsMenu.
	 */
	public AbsActiveHabitFragment() {
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	// Clearing first drops items added by the activity or other fragments, so only the
    	// reminder menu is shown.
    	menu.clear();
        inflater.inflate(R.menu.reminder, menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		// A fragment tagged dialog is removed before the item is handled, so it does not stay on
		// screen over the chosen action.
		FragmentTransaction trans = getActivity().getSupportFragmentManager()
				.beginTransaction();
		SherlockFragment dialog = (SherlockFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"dialog");
		if(dialog != null){
			trans.remove(dialog);
			trans.commit();
		}
		int itemId = item.getItemId();
		if (itemId == R.id.action_add) {
			startAddHabitActivity();
			handled = true;
		} else if (itemId == R.id.all_rem_restart_all) {
			// Restart and finish act on each listed habit, so with an empty list a toast is shown
			// instead of the confirmation.
			if (!list.isEmpty()) {
				showRestartAllDialog();
			} else {
				Toast.makeText(getActivity(), R.string.toast_no_active_habbits,
						Toast.LENGTH_SHORT).show();
			}
			handled = true;
		} else if (itemId == R.id.all_rem_finish_all) {
			if (!list.isEmpty()) {
				showFinishAllDialog();
			} else {
				Toast.makeText(getActivity(), R.string.toast_no_active_habbits,
						Toast.LENGTH_SHORT).show();
			}
			handled = true;
		} else if (itemId == android.R.id.home) {
			((AbsBaseActivity) getActivity()).toggleSlidingMenuIfAvailable();
			handled = true;
		}
		return handled;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		fragment = this;
		
		// The host activity must be an AbsBaseActivity; its database helper is used by refresh and
		// by the status updates.
		helper = ((AbsBaseActivity) getActivity()).getDatabaseHelper();

		spManager = SharedPrefsManager.getInstance(getActivity());
		
		hnManager = HabitNotificationManager.getInstance(getActivity());
		
		View v = inflater.inflate(R.layout.activity_reminder_without_expandable,
                null);

		gridView = (GridView) v.findViewById(R.id.list);

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		gridView.setSaveEnabled(true);
		// The adapter is created here and wraps the same list object that refresh later passes to
		// the generator.
		habitsActions = getHabitsActions();

		adapter = new TaskAdapter((AbsBaseActivity) getActivity(), list,
                habitsActions, OnFragmentChangeListener.FragmentsType.ALL_TASKS);

        gridView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		
		bar.show();
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);

		// Reloads only when not finished and either nothing is loaded yet or preferences flag
		// active habits as stale; otherwise the retained list is reused.
		if (!finished
				&& (list.isEmpty()
				|| spManager
						.shouldUpdateActiveHabits())) {
			refresh();
		}
		setABView();

        // Notifications are rescheduled on every start, whether or not a refresh ran.
        Notificator.setNotification(getActivity(), helper);
	}
	
	@Override
	public void onStop() {
		super.onStop();

        if (worker != null) {
            // Passing false asks the worker to cancel without interrupting it.
            worker.cancel(false);
        }
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Restores the title and hides the custom view that onStart and setABView turned on.
		getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
	}

	public void refresh() {

		// A new ListHelper each time; setABView reads uncheckedCount from whichever one is
		// current.
		param = new ListHelper();
		param.adapter = adapter;
		param.context = getActivity();
		param.helper = helper;
		param.isActive = true;
		param.list = list;
		param.gridView = gridView;
		param.refreshListener = this;
		param.isNeedToCheckToday = true;
		onRefreshStarted();
		
		// Only one generator is kept: the previous one is cancelled before the new one starts.
		if (worker != null) {
			worker.cancel(false);
		}
		worker = new DisplayItemsGenerator();
		worker.execute(param);
	}

	private void setABView() {
		
		//Set view to custom action bar - now it's check menu item
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_reminder_check_menu_item, null);
        View abCheckButton;
		// Landscape or sw600 layouts anchor the badge on the menu item view, others on its parent;
		// clicks always go to the parent.
		if (AbsAddHabitFragment.isLandscape(getActivity())
				|| getResources().getBoolean(R.bool.is600sw)) {
			abCheckButton = view.findViewById(R.id.ab_menu_item);
		} else {
			abCheckButton = view.findViewById(R.id.ab_menu_parent);
		}
		
		// undone habits count "badge"
		int uCount = param.uncheckedCount;
		// The badge is made only for a positive count, e.g. 3 shows "3" while 0 leaves the button
		// bare; the whole view is rebuilt on each call, so an old badge does not linger.
		if (uCount > 0) {
		    BadgeView badge = new BadgeView(getActivity(), abCheckButton);
            badge.setText(Integer.valueOf(uCount).toString());
            badge.setBadgePosition(4);
            badge.setClickable(false);
            badge.show();
		}
		ActionBar.LayoutParams par = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(par);
		view.findViewById(R.id.ab_menu_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Can check today ? " + canOpenCheckActivity);
                // Opens the check screen only when the adapter has items and the last refresh
                // allowed checking; otherwise a toast says there is nothing to check.
                if (!adapter.isEmpty() && canOpenCheckActivity) {
                    startCheckActivity();
                } else {
                    Toast.makeText(getActivity(),
                            R.string.attention_no_habits,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
		
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(view);
	}

	public AbsDatabaseHelper getDatabaseHelper() {
		return helper;
	}

	@Override
	public void onListRefreshed(boolean isCanCheck) {
		// Saves isCanCheck for the check button, rebuilds the action bar so the badge shows the
		// new count, hides the loading container, then starts the empty-list check.
		gridView.setVisibility(View.VISIBLE);
		canOpenCheckActivity = isCanCheck;
		
		setABView();
		
		if (getView() != null && getView().findViewById(R.id.fragment_container) != null) {
			View dialog = getView().findViewById(R.id.fragment_container);
			if (dialog != null) {
				dialog.setVisibility(View.GONE);
			}
		}
		finishActivity();
	}

	public void finishActivity() {
		// Polls every 200 ms until SocialsUIHelper reports all FB dialogs closed, so the redirect
		// never cuts one off; then an empty list opens the add-habit screen and finishes this
		// activity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A screen left in the meantime stops the polling.
				if (getActivity() == null)
					return;
				if (SocialsUIHelper.isAllFBDialogsClosed()) {
					if (list.isEmpty() && !addHabitWasOpened) {
						// Records that no active habits remain before leaving; addHabitWasOpened
						// keeps a later refresh from opening the add screen again.
						spManager.setHasActiveHabits(false);
                        startAddHabitActivity();
						addHabitWasOpened = true;
						getActivity().finish();
					}
				} else {
					finishActivity();
				}
			}
		}, 200);
	}
	
	@Override
	public void onRefreshStarted() {
		gridView.setVisibility(View.GONE);
		// Needs the view to exist; the loading fragment goes into fragment_container through the
		// child manager and stays there until onListRefreshed hides the container.
		getView().findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
		getChildFragmentManager().beginTransaction().replace(
				R.id.fragment_container, new LoadingDialog())
				.commit();
	}


	protected void showRestartAllDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.dialog_restart_habits_title);
		dialog.setMessage(R.string.dialog_restart_habits_text);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A failed update for one habit shows a toast and the loop moves on to the rest;
				// the list is reloaded once after all of them.
				for (DisplayCurrent cur : list) {
					try {
						FragmentsFillToolKit.setStatus(getActivity(), cur.getIdTargetGoal(),
								Current.Status.RESTART,
								getDatabaseHelper());
					} catch (SQLException e) {
						Toast.makeText(getActivity(),
								R.string.err_failed, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				refresh();
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.create().show();
	}

	protected abstract void startAddHabitActivity();

	protected abstract void startCheckActivity();

	/**
	 * Notifies the motivator service only for goals that have a motivator; the caller still marks
	 * every goal failed.
	 */
	protected void sendManuallyFailedMotivator(DisplayCurrent item) {
		Goal goal = getDatabaseHelper().getGoalByTargetId(item.getIdTargetGoal());
		if (goal.getMotivator() != null) {
			MotivatorHelper.sendData(goal,
					Motivator.Status.MANUALLY_FAIL,
					this,
					getServiceClass());
		}
	}
	
	protected void showFinishAllDialog() {
		
	    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.dialog_finish_habits_title);
		dialog.setMessage(R.string.dialog_finish_habits_text);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (DisplayCurrent cur : list) {
					try {
						// The motivator is told about the manual failure before the status changes
						// to FAILS.
						sendManuallyFailedMotivator(cur);
						FragmentsFillToolKit.setStatus(getActivity(),
								cur.getIdTargetGoal(),
								Current.Status.FAILS,
								getDatabaseHelper());
						// Preferences are updated for each habit whose status changed, so the
						// archive reloads and active habits count as gone; if every update fails
						// they stay unchanged.
						spManager.updateArchiveHabits(true);
						spManager.setHasActiveHabits(false);
					} catch (SQLException e) {
						Toast.makeText(getActivity(),
								R.string.err_failed, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				// Notifications are recomputed once after the loop, then the list reloads.
				Notificator.setNotification(getActivity(), helper);
				refresh();
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.create().show();
	}

	protected abstract HabitsActions getHabitsActions();


	public abstract void showHabitInfo(int position);

	protected abstract OnHabitActionListener getOnHabitActionListener();

	protected abstract Class getServiceClass();
}
