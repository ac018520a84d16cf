/*
 * Shows goals as an expandable list grouped by category and lets the user check goals and turn
 * them into active habits, share them as text, or delete custom ones. Group rows load in the
 * GetHabitsGroups background task, using a loader picked by type. Each group's children load
 * lazily in GetGroupChilds the first time the group is clicked. The selection lives in
 * SelectItemsManager as group and child positions, and fixSelection writes it back onto the list's
 * checked flat positions after every change, because expanding or collapsing shifts those
 * positions. Subclasses supply the gating and notification hooks, and motivator states are
 * switched in the database as goals are selected or dropped.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.obmetra.zdravo.habitizer_library.IContentChecker;
import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.adapters.AddRemAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.OnCreateHabitListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnRefreshListListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnSaveListener;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.strategies.model.AbsLoadGoals;
import net.obmetra.zdravo.habitizer_library.strategies.model.AbsLoadGroups;
import net.obmetra.zdravo.habitizer_library.strategies.model.LoadCustom;
import net.obmetra.zdravo.habitizer_library.strategies.model.LoadCustomGroups;
import net.obmetra.zdravo.habitizer_library.strategies.model.LoadDefault;
import net.obmetra.zdravo.habitizer_library.strategies.model.LoadDefaultGroups;
import net.obmetra.zdravo.habitizer_library.strategies.model.LoadGoalsGroupStrategy;
import net.obmetra.zdravo.habitizer_library.strategies.model.LoadGoalsStrategy;
import net.obmetra.zdravo.habitizer_library.strategies.model.LoadRecommended;
import net.obmetra.zdravo.habitizer_library.strategies.model.LoadRecommendedGroups;
import net.obmetra.zdravo.habitizer_library.ui.widgets.BottomMenuBar;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.MotivatorHelper;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.habitizer_library.utils.ReviewHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public abstract class AbsAddHabitFragment extends SherlockFragment implements ExpandableListView.OnChildClickListener, OnSaveListener,
        IContentChecker, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener, OnRefreshListListener {

    public static final String CUSTOM_HABIT_CREATED = "Custom habit created";
    public static final String CUSTOM_HABIT_TEXT = "Custom habit text";
    public static final String CUSTOM_HABIT_DESCRIPTION = "Custom habit description";

    public static final String ADDED_HABIT_CATEGORY = "Added habit category";
    public static final String KEYS = "keys";
    public static final String VALUES = "values";

    public static final String MOTIVATOR_CREATED = "Motivator created";
    public static final String MOTIVATOR_TYPE = "Motivator created";

    public static final String OPEN_REC = "open recommended fragment";

    public static final String BET_SIZE = "Bet size";

    public static final String SOCIAL_UTILS = "Social utils";

    public static final String ADDED_HABIT_COUNT = "Number of simultaneously added habits";

    public static final String USER_SHARE_HABITS = "User press share button";

    /**
     * OBJECT and IMAGE are the group-map keys that AddRemAdapter binds to the item text and image
     * views in onCreateView.
     */
    private final String OBJECT = "object";

    private final String IMAGE = "image";

    /**
     * The checked positions of this list are derived state: fixSelection clears them and rebuilds
     * them from mSelectionManager.
     */
    protected FloatingGroupExpandableListView listView;

    /**
     * Wraps the AddRemAdapter; getChild returns the child map whose "goal" entry holds the Goal.
     */
    WrapperExpandableListAdapter adapter;

    /**
     * Keeps the selection by group and child position. Unlike flat list positions, these stay
     * valid when other groups expand or collapse.
     */
    protected SelectItemsManager mSelectionManager = new SelectItemsManager();

    /**
     * Assigned in onCreateView only for ADD_TASK_USERS. Because the instance is retained, a later
     * onCreateView sees the value left by the previous view and switches the empty view to
     * R.id.empty_text.
     */
    TextView emptyText;

    /**
     * Taken from the hosting AbsBaseActivity in onCreateView; onSubmitChanges fetches it again if
     * it is still null.
     */
    protected AbsDatabaseHelper helper;

    /**
     * Selects the layout, action bar subtitle, menus and both loader strategies; it must be set
     * through setType before onCreateView runs.
     */
    protected OnFragmentChangeListener.FragmentsType type = OnFragmentChangeListener.FragmentsType.ADD_TASK_ALL;

    /**
     * Listener passed to showHabitPreviewDialog; onEditHabit does nothing here.
     */
    protected OnCreateHabitListener onPreviewListener = new OnCreateHabitListener() {
        @Override
        public void onEditHabit(AdapterView<?> parent, View view, int position, long packedPosition) {
        }

        @Override
        public void onAddHabit(long packedPosition) {
            // Unpacks the packed position that onChildClick handed to the preview dialog.
            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
            Goal goal = (Goal) ((HashMap<String, Object>) adapter.getChild(groupPosition, childPosition)).get("goal");
            Motivator m = goal.getMotivator();
            // Activates the goal's motivator and records the selection; fixSelection then checks
            // the row. This is the only path that checks a row outside action mode.
            helper.changeMotivatorState(m, Motivator.State.ACTIVE);
            mSelectionManager.addSelection(groupPosition, childPosition);
            fixSelection();
        }

        @Override
        public void onAddHabit(Goal goal) {
            try {
                // The new custom goal is persisted, inactive and not archived, only when the
                // subclass accepts it.
                if (onCreateCustomHabitAction(goal)) {
                    Log.d("onSubmitChanges", "Creating new goal");
                    goal.setActive(false);
                    goal.setArchived(false);
                    helper.getGoalDao().create(goal);
                    // Asks the subclass to approve a single activation. If approved, the habit is
                    // started and the app restarts; if not, the list reloads so the newly stored
                    // goal shows up.
                    if (onSubmitAction(1, type)) {
                        helper.changeMotivatorState(goal.getMotivator(), Motivator.State.ACTIVE);
                        Log.d("onSubmitChanges", "Action was submitted");
                        FragmentsFillToolKit.createActiveHabit(goal, helper, notificationManager);
                        spManager.setHasActiveHabits(true);
                        spManager.updateActiveHabits(true);
                        if (goal.getMotivator() != null) {
                            MotivatorHelper.sendData(goal, Motivator.Status.PROMISE, getInstance(), getServiceClass());
                        }
                        // Clears the selection before the restart; clear also sets the motivators
                        // of checked rows to inactive.
                        mSelectionManager.clear();
                        AbsBaseActivity.restartApp(spManager.getContext());
                    } else {
                        updateHabitsList();
                    }
                } else {
                    // When the subclass rejects the goal, the dialog is removed and the list
                    // reloads.
                    closeHabitPreviewDialog();
                    updateHabitsList();
                }
            } catch (SQLException e) {
                // Database failures are only printed; the user sees no message.
                e.printStackTrace();
            }
        }
    };

    /**
     * Bottom menu bar shown in portrait on screens without R.bool.is600sw. It is hidden while
     * action mode is active and while groups are loading.
     */
    BottomMenuBar bar;

    /**
     * Reset to 0 when groups load and recomputed after each child load as the total number of
     * loaded children. It is compared against the checked count to tell whether every custom habit
     * is checked.
     */
    protected int habitsCount;

    protected HabitNotificationManager notificationManager;

    protected SharedPrefsManager spManager;

    /**
     * When true, onSaveResults calls onShare after onSubmitChanges.
     */
    boolean shareToFriends;

    /**
     * Ensures the custom-habit dialog opens on its own at most once when the custom list is empty.
     * Opening it from the menu also sets it.
     */
    protected boolean newHabitWasOpened = false;

    /**
     * Ensures startTest runs on its own at most once when the recommended list is empty.
     */
    protected boolean testWasOpened = false;

    /**
     * Set when the test is started from the menu; the next load that returns groups clears the
     * list's checks and resets it.
     */
    protected boolean isAfterTest = false;

    /**
     * Together with destroyActionMode, decides whether onDestroyActionMode clears the selection
     * and whether onStop finishes the mode.
     */
    protected boolean isActionModeVisible;

    /**
     * Set true whenever an action mode is created. The first onStop that keeps a visible mode
     * resets it to false, so the finish/restart in onResume preserves the selection.
     */
    protected boolean destroyActionMode;

    /**
     * Items copied from the detached portrait menu so the bottom bar can show them as buttons.
     */
    List<MenuItem> menuBottomItems;

    /**
     * deleteSelected sets this to false so the reload after a delete skips auto-opening the dialog
     * or test. It is back to true after every load or cancel.
     */
    protected boolean isFromOnResume = true;

    /**
     * Non-null while a group load is pending, which stops updateHabitsList from starting a second
     * one.
     */
    protected GetHabitsGroups worker;

    /**
     * Non-null while multi-select action mode is active. In that state onChildClick only toggles
     * selection and never opens a preview.
     */
    protected ActionMode mActionMode;

    protected ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates the action-mode menu, flags the mode as live, and hides the bottom bar so
            // the two do not overlap.
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.add_hab_action_mode, menu);
            isActionModeVisible = true;
            destroyActionMode = true;
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu never changes after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The delete item needs at least one checked row and then hands off to the subclass.
            if (item.getItemId() == R.id.menu_new_habit_delete) {
                if (!hasUnsavedChanges()) {
                    Toast.makeText(getActivity(), R.string.err_nothing_selected, Toast.LENGTH_SHORT).show();
                } else {
                    deleteHabitFromCustomList();
                }
            } else {
                // Any other item marks the mode as not visible, so the selection is cleared when
                // the mode is destroyed.
                isActionModeVisible = false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The selection survives only the restart in onResume: there onStop has set
            // destroyActionMode to false while the mode is still visible. In every other case the
            // mode reference is dropped and choices are cleared.
            if (!isActionModeVisible || destroyActionMode) {
                mActionMode = null;
                clearChoices();
            }

            if (bar != null) bar.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Number of entries in the list's checked-position array; this is what onSubmitChanges passes
     * to onSubmitAction.
     */
    protected int getCheckedItemsCount() {
        return listView.getCheckedItemPositions().size();
    }

    /**
     * Retaining the instance keeps groupData, childData, the selection and the flags across
     * configuration changes, which is why onResume reloads only when no groups are held.
     */
    public AbsAddHabitFragment() {
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    /**
     * In landscape or on R.bool.is600sw screens, items go straight into the action bar menu. In
     * portrait on smaller screens they go into a detached MenuBuilder that feeds the bottom bar,
     * and the action bar gets only the type's submenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        Menu menuStartStop;
        if ((isLandscape(getActivity())) || (getResources().getBoolean(R.bool.is600sw))) {
            menuStartStop = menu;
        } else {
            menuStartStop = new MenuBuilder(getActivity());
        }

        // Smaller-screen branch: the landscape menus depend on type, and portrait always uses
        // add_reminder.
        if ((!getResources().getBoolean(R.bool.is600sw))) {
            if ((isLandscape(getActivity())) && (type == OnFragmentChangeListener.FragmentsType.ADD_TASK_USERS)) {
                inflater.inflate(R.menu.add_hab_usr, menuStartStop);
            } else if ((isLandscape(getActivity())) && (type == OnFragmentChangeListener.FragmentsType.ADD_TASK_REC)) {
                inflater.inflate(R.menu.add_hab_rec, menuStartStop);
            } else {
                inflater.inflate(R.menu.add_reminder, menuStartStop);
            }

            // In landscape with a loaded but empty group list, select, share and any submenu are
            // removed. After each removal the index restarts at 0 because the remaining items
            // shift down.
            if (isLandscape(getActivity()) && groupData != null && groupData.isEmpty()) {
                for (int i = 0; i < menuStartStop.size(); ) {
                    if ((menuStartStop.getItem(i).getItemId() == R.id.menu_new_rem_select)
                            || (menuStartStop.getItem(i).getItemId() == R.id.menu_new_rem_share_to_friends)) {
                        menuStartStop.removeItem(menuStartStop.getItem(i).getItemId());
                        i = 0;
                    } else if (menuStartStop.getItem(i).hasSubMenu()) {
                        menuStartStop.removeItem(menuStartStop.getItem(i).getItemId());
                        i = 0;
                    } else {
                        i++;
                    }
                }
            }
            if (!isLandscape(getActivity())) {

                // Needs the fragment view to exist, since the bar is part of the inflated layout.
                bar = (BottomMenuBar) getView().findViewById(R.id.add_rem_menu_bar);
                Log.d("BottomBar", "findViewById " + bar.toString());
                menuBottomItems = new ArrayList<MenuItem>();
                for (int i = 0; i < menuStartStop.size(); i++) {
                    menuBottomItems.add(menuStartStop.getItem(i));
                }

                // Each MenuItem in menuBottomItems becomes a button in the bar, with this fragment
                // passed as its owner.
                bar.setContent(this, new int[]{R.layout.fragment_new_reminder_bottom_bar_item, R.layout.fragment_new_reminder_bottom_bar_item},
                        new int[]{R.id.new_rem_bottom_bar_button, R.id.new_rem_bottom_bar_button}, new int[]{R.id.new_rem_bottom_bar_button, R.id.new_rem_bottom_bar_button},
                        menuBottomItems, null);

                // Type-specific submenus still go into the real action bar menu in portrait.
                if (type == OnFragmentChangeListener.FragmentsType.ADD_TASK_USERS) {
                    inflater.inflate(R.menu.add_hab_sub_usr, menu);
                } else if (type == OnFragmentChangeListener.FragmentsType.ADD_TASK_REC) {
                    inflater.inflate(R.menu.add_hab_sub_rec, menu);
                }

                // Keeps the bar hidden when the menu is rebuilt while action mode is showing.
                if (isActionModeVisible && mActionMode != null) {
                    bar.setVisibility(View.GONE);
                } else {
                    bar.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Large-screen branch: the type-specific menu always goes into the action bar.
            if (type == OnFragmentChangeListener.FragmentsType.ADD_TASK_USERS) {
                inflater.inflate(R.menu.add_hab_usr, menuStartStop);
            } else if (type == OnFragmentChangeListener.FragmentsType.ADD_TASK_REC) {
                inflater.inflate(R.menu.add_hab_rec, menuStartStop);
            } else {
                inflater.inflate(R.menu.add_reminder, menuStartStop);
            }
        }
    }

    /**
     * Select and share both need a checked row. Select restarts the app only when onSubmitChanges
     * reports that the subclass approved. Unknown ids return false so that other handlers can
     * process them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        boolean result = false;
        if (id == R.id.menu_new_rem_select) {
            if (!hasUnsavedChanges()) {
                Toast.makeText(getActivity(), R.string.err_nothing_selected, Toast.LENGTH_SHORT).show();
            } else {
                if (onSubmitChanges()) {
                    AbsBaseActivity activity = (AbsBaseActivity) getActivity();
                    AbsBaseActivity.restartApp(getActivity());
                }
            }
            result = true;
        } else if (id == R.id.menu_new_rem_share_to_friends) {
            if (!hasUnsavedChanges()) {
                Toast.makeText(getActivity(), R.string.err_nothing_selected, Toast.LENGTH_SHORT).show();
            } else {
                onShare();
            }
            result = true;
        } else if (id == R.id.menu_new_reminder_add_custom) {
            // Opens the preview with no goal and packed position 0, which means a new custom
            // habit. The flag stops the empty-list auto-open from showing it again.
            showHabitPreviewDialog(null, 0L, onPreviewListener);
            result = true;
            newHabitWasOpened = true;
        } else if (id == R.id.menu_new_reminder_take_the_test) {
            // isAfterTest makes the next non-empty load clear the list's checks.
            isAfterTest = true;
            startTest();
            result = true;
        } else if (id == android.R.id.home) {
            AbsBaseActivity activity = (AbsBaseActivity) getActivity();
            activity.toggleSlidingMenuIfAvailable();
            result = true;
        }
        return result;
    }

    /**
     * Sets the action bar title and a subtitle for each type, and picks the layout for that type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBar supportActionBar = getSherlockActivity().getSupportActionBar();
        supportActionBar.show();
        supportActionBar.setTitle(R.string.habits_title);
        int layoutRes = 0;
        switch (type) {
            case ADD_TASK_ALL: {
                layoutRes = R.layout.fragment_add_habit_all;
                supportActionBar.setSubtitle(R.string.fragment_add_rem_menu_all_txt);
                break;
            }
            case ADD_TASK_REC: {
                layoutRes = R.layout.fragment_add_habit_rec;
                supportActionBar.setSubtitle(R.string.fragment_add_rem_menu_rec_txt);
                break;
            }
            case ADD_TASK_USERS: {
                layoutRes = R.layout.fragment_add_habit_usr;
                supportActionBar.setSubtitle(R.string.fragment_add_rem_menu_usr_txt);
                break;
            }
        }

        final View v = inflater.inflate(layoutRes, null);

        listView = (FloatingGroupExpandableListView) v.findViewById(R.id.expandableGoalsList);

        // Multiple choice mode lets the list hold the checks that fixSelection writes.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setSaveEnabled(true);
        listView.setOnChildClickListener(this);
        listView.setOnGroupCollapseListener(this);
        listView.setOnGroupExpandListener(this);
        listView.setOnGroupClickListener(this);
        if (v.findViewById(android.R.id.empty) != null) {
            listView.setEmptyView(v.findViewById(android.R.id.empty));
        }

        // See emptyText: this runs only when a previous view set the field, and it hides the
        // default empty view.
        if (emptyText != null) {
            listView.setEmptyView(v.findViewById(R.id.empty_text));

            View e = v.findViewById(android.R.id.empty);
            if (e != null) {
                e.setVisibility(View.GONE);
            }
        }

        // Long-press starts action mode only in the custom list. getPackedPositionChild returns -1
        // for group rows, so long-pressing a header does nothing. The selection is cleared first
        // so the mode starts with only the pressed child.
        if (type == OnFragmentChangeListener.FragmentsType.ADD_TASK_USERS) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean res = false;

                    if (mActionMode == null) {
                        mSelectionManager.clear();
                        long packedPosition = listView.getExpandableListPosition(position);
                        int itemType = ExpandableListView.getPackedPositionChild(packedPosition);
                        if (itemType != -1) {
                            mActionMode = getSherlockActivity().startActionMode(mActionModeCallback);
                            int itemGroupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                            mSelectionManager.addSelection(itemGroupPosition, itemType);
                            fixSelection();
                            res = true;
                        }
                    }
                    return res;
                }
            });
            emptyText = (TextView) v.findViewById(R.id.empty_text);

        }

        // The adapter reads the same groupData and childData lists that the loader tasks fill in
        // place, so notifyDataSetChanged is enough to show new rows.
        final AddRemAdapter mAdapter = new AddRemAdapter(getActivity(), groupData, R.layout.add_rem_expandable_list_item, new String[]{OBJECT, IMAGE}, new int[]{R.id.expandable_item_text, R.id.expandable_item_image}, childData, R.layout.activity_reminder_item_multichoise, new String[]{"value"}, new int[]{R.id.add_habit_item_check});

        // The wrapper registers the list's observers on the wrapped adapter, so changes are
        // announced there.
        adapter = new WrapperExpandableListAdapter(mAdapter) {
            @Override
            public void notifyDataSetChanged() {
                mAdapter.notifyDataSetChanged();
            }
        };
        listView.setAdapter(adapter);

        // The database helper, notification manager and prefs manager are fetched here, so they
        // are available once the view exists.
        helper = ((AbsBaseActivity) getActivity()).getDatabaseHelper();

        notificationManager = HabitNotificationManager.getInstance(getActivity());

        spManager = SharedPrefsManager.getInstance(getActivity());
        return v;
    }

    /**
     * Reloads only when no groups are held. The retained instance keeps earlier data across
     * rotation.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (groupData.isEmpty()) updateHabitsList();

        if (PromotionsHelper.blockedAccessToPremium(getActivity())) {
            spManager.countCheckedLiteHabits(1, false);
        }
        // Restarts a visible action mode so it belongs to the current activity. The flag handling
        // in onStop keeps the selection through this restart.
        if (isActionModeVisible && mActionMode != null) {
            mActionMode.finish();
            mActionMode = getSherlockActivity().startActionMode(mActionModeCallback);
        }

        // The list view may be new, so the stored selection is written onto it again.
        fixSelection();
    }

    /**
     * Does nothing while a previous worker is still set.
     */
    private void updateHabitsList() {
        if (worker == null) {
            worker = new GetHabitsGroups();
            worker.execute();
        }
    }

    /**
     * Returns false with nothing changed when onSubmitAction declines. Otherwise every checked
     * child becomes an active habit, and the prefs record that active habits exist.
     */
    public boolean onSubmitChanges() {
        boolean res = false;
        if (helper == null && getActivity() != null) {
            helper = ((AbsBaseActivity) getActivity()).getDatabaseHelper();
        }

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        int id;
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

        Log.d("DEBUG", "notify manager not null " + String.valueOf(notificationManager != null));

        if (onSubmitAction(getCheckedItemsCount(), type)) {

            // indexOfValue finds the first entry still true, and that entry is set to false after
            // processing, so the loop ends. Example: with flat positions 3 and 5 checked, position
            // 3 is handled and then position 5. This empties the list's checks as a side effect.
            while ((id = checkedItems.indexOfValue(true)) >= 0) {
                Map<String, Object> newGoal = (HashMap<String, Object>) listView.getItemAtPosition(checkedItems.keyAt(id));
                final Goal goal = (Goal) newGoal.get("goal");
                // getItemAtPosition returns the child map for a child row; the "goal" entry holds
                // the Goal to activate.
                FragmentsFillToolKit.createActiveHabit(goal, helper, notificationManager);

                if (goal.getMotivator() != null) {
                    MotivatorHelper.sendData(goal, Motivator.Status.PROMISE, this, getServiceClass());
                }
                checkedItems.put(checkedItems.keyAt(id), false);
                onCreateActiveHabitAction(((Goal) newGoal.get("goal")).getCategory());
            }
            spManager.setHasActiveHabits(true);
            spManager.updateActiveHabits(true);
            // If every loaded custom habit was checked, the custom list is recorded as having no
            // custom habits.
            if (type == OnFragmentChangeListener.FragmentsType.ADD_TASK_USERS && habitsCount == listView.getCheckedItemPositions().size()) {
                spManager.setHasCustomHabits(false);
            } else {
                spManager.setHasCustomHabits(true);
            }
            res = true;
        }
        return res;

    }

    /**
     * Builds numbered text such as "1) text;\n" from the checked goals. Each goal is refreshed
     * from the database first to get its current text. The checked entries are consumed the same
     * way as in onSubmitChanges.
     */
    public void onShare() {
        try {
            Dao<Goal, Integer> gDao = helper.getGoalDao();
            StringBuilder title = new StringBuilder(getResources().getString(R.string.share_title));
            title.append(" (");
            title.append(getResources().getString(R.string.app_name));
            title.append(")");
            StringBuilder textBuilder = new StringBuilder();
            textBuilder.append(getResources().getString(R.string.share_begin_habits) + "\n");
            int id;
            int i = 1;
            SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
            while ((id = checkedItems.indexOfValue(true)) >= 0) {
                Goal goal = (Goal) ((HashMap<String, Object>) listView.getItemAtPosition(checkedItems.keyAt(id))).get("goal");
                // A checked row without a goal stops sharing entirely, and no share intent is
                // sent.
                if (goal == null) return;
                gDao.refresh(goal);
                textBuilder.append(i);
                textBuilder.append(") ");
                textBuilder.append(goal.getText());
                textBuilder.append(";\n");
                i++;
                checkedItems.put(checkedItems.keyAt(id), false);
            }
            onShareAction();
            FragmentsFillToolKit.onShare((AbsBaseActivity) getActivity(), textBuilder.toString(), title.toString());
        } catch (SQLException e) {
            // Database errors show a toast instead of sharing.
            Toast.makeText(getActivity(), getString(R.string.err_create_share_information), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Always returns true to consume the click, so the list never toggles a check by itself;
     * fixSelection alone controls checks.
     */
    @Override
    public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition, long id) {
        long packedPosition = (ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));

        int flatListPosition = listView.getFlatListPosition(packedPosition);

        if (mActionMode == null) {
            Goal goal = (Goal) ((HashMap<String, Object>) adapter.getChild(groupPosition, childPosition)).get("goal");
            Motivator m = goal.getMotivator();
            // Outside action mode, tapping a checked child unchecks it and sets its motivator
            // inactive. Tapping an unchecked child opens the preview, and the row is checked only
            // if the dialog calls onAddHabit.
            if (listView.isItemChecked(flatListPosition)) {

                if (PromotionsHelper.blockedAccessToPremium(getActivity())) {
                    spManager.countCheckedLiteHabits(-1, true);
                }
                helper.changeMotivatorState(m, Motivator.State.INACTIVE);
                mSelectionManager.removeSelection(groupPosition, childPosition);
                fixSelection();
            } else {
                if (PromotionsHelper.blockedAccessToPremium(getActivity())) {
                    spManager.countCheckedLiteHabits(listView.getCheckedItemPositions().size() + 1, false);
                }
                showHabitPreviewDialog(goal, packedPosition, onPreviewListener);
            }
        } else {
            // Inside action mode, a tap just toggles the selection and no motivator state changes.
            if (listView.isItemChecked(flatListPosition)) {
                mSelectionManager.removeSelection(groupPosition, childPosition);
                fixSelection();
            } else {
                mSelectionManager.addSelection(groupPosition, childPosition);
                fixSelection();
            }
        }
        return true;
    }

    public OnFragmentChangeListener.FragmentsType getType() {
        return type;
    }

    public void setType(OnFragmentChangeListener.FragmentsType type) {
        this.type = type;
    }

    /**
     * Called by the action-mode delete item once something is checked.
     */
    protected abstract void deleteHabitFromCustomList();

    /**
     * OK runs deleteSelected, and a database failure shows a toast; "no" just closes the dialog.
     */
    protected void showDeleteHabitsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(R.string.dialog_delete_habits_title);
        dialog.setMessage(R.string.dialog_delete_habits_text);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    deleteSelected();
                } catch (SQLException e) {
                    Toast.makeText(getActivity(), R.string.err_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton(R.string.no, null);
        dialog.show();
    }

    /**
     * Deletes every checked goal, then finishes action mode. This requires mActionMode to be
     * non-null. isActionModeVisible is cleared first so onDestroyActionMode clears the selection.
     * A new worker then reloads the groups even if one is already set.
     */
    public void deleteSelected() throws SQLException {
        int id;
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        if (checkedItems.size() != 0) {
            final Dao<Goal, Integer> gDao = ((AbsBaseActivity) getActivity()).getDatabaseHelper().getGoalDao();
            // If every loaded custom habit is being deleted, the custom list is recorded as having
            // none.
            if (habitsCount == checkedItems.size())
                spManager.setHasCustomHabits(false);
            while ((id = checkedItems.indexOfValue(true)) >= 0) {
                gDao.delete(((HashMap<String, Goal>) listView.getItemAtPosition(checkedItems.keyAt(id))).get("goal"));
                checkedItems.put(checkedItems.keyAt(id), false);
            }
            isActionModeVisible = false;
            mActionMode.finish();

            // Prevents the reload from auto-opening the custom dialog or the test.
            isFromOnResume = false;

            worker = new GetHabitsGroups();
            worker.execute();

        } else {
            Toast.makeText(getActivity(), "Nothing selected!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the stored selection, including motivator deactivation, and rewrites the list's
     * checks.
     */
    public void clearChoices() {
        mSelectionManager.clear();
        fixSelection();
    }

    /**
     * True when the list reports any checked item id; all submit, share and delete actions check
     * this first.
     */
    public boolean hasUnsavedChanges() {
        return !(listView.getCheckedItemIds().length == 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * cancel(false) does not interrupt work already running. onPostExecute is then skipped and
     * onCancelled runs instead. A visible mode is finished only on the second onStop after it was
     * created; the first only resets destroyActionMode, so onResume can restart the mode with its
     * selection.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (worker != null) {
            worker.cancel(false);
        }
        if (isActionModeVisible && mActionMode != null && !destroyActionMode) {
            mActionMode.finish();
            mActionMode = null;
        } else {
            destroyActionMode = false;
        }
    }

    /**
     * Submits and optionally shares only if something is checked, then always pops the back stack
     * and returns true.
     */
    @Override
    public boolean onSaveResults() {
        if (hasUnsavedChanges()) {
            // onSubmitChanges consumes the checks, so they are put back for onShare.
            SparseBooleanArray checked = listView.getCheckedItemPositions().clone();
            onSubmitChanges();
            if (shareToFriends) {
                for (int i = 0; i < checked.size(); i++)
                    listView.getCheckedItemPositions().put(checked.keyAt(i), checked.valueAt(i));
                onShare();
            }
        }
        ((AbsBaseActivity) getActivity()).popBackStack();
        return true;
    }

    /**
     * Dropping the selection also sets the motivators of checked rows to inactive.
     */
    @Override
    public void onCancel() {
        mSelectionManager.clear();
    }

    @Override
    public boolean isContentChanged() {
        return hasUnsavedChanges();
    }

    /**
     * Collapsing drops that group's selection and sets its motivators inactive. fixSelection must
     * run because the flat positions of later groups move up.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        mSelectionManager.clearGroupSelection(groupPosition);
        fixSelection();
    }

    /**
     * Expanding shifts the flat positions of later groups, so checks are written again.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        fixSelection();
    }

    /**
     * A group without access consumes the click, so it does not expand. Otherwise children load
     * only the first time, while the group's child list is empty. Returning false lets the list
     * expand now, and the rows appear when the task calls notifyDataSetChanged.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean res;
        if (!hasAccess(groupPosition)) {
            notifyUserAboutAccessRights();
            res = true;
        } else {
            if (childData.get(groupPosition).isEmpty()) {
                GetGroupChilds task = new GetGroupChilds(groupPosition);
                task.execute(groupData.get(groupPosition));
            }
            res = false;
        }
        return res;
    }

    /**
     * Clears every check and then rebuilds from the stored selection. An empty selection is
     * cleared fully, which drops empty per-group sets.
     */
    private void fixSelection() {
        listView.clearChoices();
        if (mSelectionManager.isEmpty()) {
            mSelectionManager.clear();
            adapter.notifyDataSetChanged();
        } else {
            restoreListViewSelection();
        }
    }

    /**
     * Converts each stored pair into a flat position. Example: with group 0 expanded and holding 3
     * children, group 1 sits at flat position 4, so its child 2 is checked at flat position 7.
     */
    private void restoreListViewSelection() {
        for (Map.Entry<Integer, Set<Integer>> entry : mSelectionManager.getSelections().entrySet()) {

            int groupPosition = entry.getKey();

            for (Integer childPosition : entry.getValue()) {
                long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);

                int flatListPosition = listView.getFlatListPosition(packedPosition);

                listView.setItemChecked(flatListPosition, true);
            }
        }
    }

    /**
     * The base version only reports a new screen to ReviewHelper. closeHabitPreviewDialog removes
     * a dialog kept under the tag "dialog" in the child fragment manager; a preview shown
     * elsewhere is closed by the preview itself.
     */
    protected void showHabitPreviewDialog(Goal goal, long packedPosition, OnCreateHabitListener listener) {
        ReviewHelper.newScreenOpened((AbsBaseActivity) getActivity());
    }

    protected void closeHabitPreviewDialog() {
        Fragment f = getChildFragmentManager().findFragmentByTag("dialog");
        if (f != null)
            getChildFragmentManager().beginTransaction().remove(f).commit();
    }

    /**
     * Empty here; a subclass may override it.
     */
    @Override
    public void onRefreshStarted() {

    }

    /**
     * Empty here; a subclass may override it.
     */
    @Override
    public void onListRefreshed(boolean isCanCheck) {

    }

    /**
     * The base version only clears the selection, which sets the motivators of checked rows
     * inactive.
     */
    protected void startTest() {
        mSelectionManager.clear();
    }

    /**
     * Matches groupData by index: entry i holds the child maps of group i and stays empty until
     * that group is first clicked. GetHabitsGroups adds one empty list per group to keep the
     * indexes aligned.
     */
    List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();
    List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();

    /**
     * Returns a new strategy on each call, picked by type; the result is null if type matches none
     * of the three cases.
     */
    public LoadGoalsGroupStrategy getCurrentGroupLoader() {
        AbsLoadGroups result = null;
        switch (type) {
            case ADD_TASK_ALL:
                result = new LoadDefaultGroups(getActivity(), helper);
                break;
            case ADD_TASK_REC:
                result = new LoadRecommendedGroups(getActivity(), helper);
                break;
            case ADD_TASK_USERS:
                result = new LoadCustomGroups(getActivity(), helper);
                break;
        }
        return result;
    }

    /**
     * Returns a new child loader on each call, picked by type the same way as the group loader.
     */
    public LoadGoalsStrategy getCurrentChildLoader() {
        AbsLoadGoals result = null;
        switch (type) {
            case ADD_TASK_ALL:
                result = new LoadDefault(helper, getActivity());
                break;
            case ADD_TASK_REC:
                result = new LoadRecommended(helper, getActivity());
                break;
            case ADD_TASK_USERS:
                result = new LoadCustom(helper, getActivity());
                break;
        }
        return result;
    }

    /**
     * Compares the current configuration's orientation with ORIENTATION_LANDSCAPE.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Reloads the group rows. Old data is cleared on the UI thread, groups load in the background,
     * and dialogs, empty views and the bar are handled on completion.
     */
    private class GetHabitsGroups extends AsyncTask<Void, Void, Void> {

        private List<Map<String, Object>> loadedGroups = new ArrayList<Map<String, Object>>();
        private List<List<Map<String, Object>>> loadedChilds = new ArrayList<List<Map<String, Object>>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears old rows before the background load, so the adapter never shows groups whose
            // children are out of step with them.
            if (!groupData.isEmpty() || !childData.isEmpty()) {
                groupData.clear();
                childData.clear();
                adapter.notifyDataSetChanged();
            }
            if (bar != null) bar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // One empty child list is built per group, so childData indexes match groupData before
            // any children are loaded.
            List<List<Map<String, Object>>> child = new ArrayList<List<Map<String, Object>>>();
            if (!this.isCancelled()) {
                List<Map<String, Object>> group = getCurrentGroupLoader().load();
                for (Map<String, Object> map : group) {
                    child.add(new ArrayList<Map<String, Object>>());
                }
                if (!this.isCancelled()) {
                    if (!this.isCancelled()) {
                        // The rows are published in onPostExecute, on the UI thread that the
                        // adapter reads them on.
                        loadedGroups = group;
                        loadedChilds = child;
                        if (this.isCancelled()) {
                        }
                    }
                }
            }
            return null;
        }

        /**
         * An empty custom list opens the new-habit dialog once and switches the empty view to
         * emptyText. The menu is then invalidated so the landscape trimming sees the new
         * groupData.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // No children are loaded yet, so the total is reset to 0 as the new groups are
            // published.
            habitsCount = 0;
            groupData.addAll(loadedGroups);
            childData.addAll(loadedChilds);

            if (type == OnFragmentChangeListener.FragmentsType.ADD_TASK_USERS && groupData.isEmpty() && !newHabitWasOpened) {
                showHabitPreviewDialog(null, 0L, onPreviewListener);
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(emptyText);
                emptyText.setVisibility(View.VISIBLE);
                newHabitWasOpened = true;
            }

            adapter.notifyDataSetChanged();

            getSherlockActivity().supportInvalidateOptionsMenu();

            // Auto-actions run only for loads not started by deleteSelected. An empty custom list
            // opens the dialog once, an empty recommended list starts the test once, and a
            // non-empty list after a menu-started test has its checks cleared.
            if (isFromOnResume) {
                if (groupData.isEmpty()) {
                    if (!newHabitWasOpened && type == OnFragmentChangeListener.FragmentsType.ADD_TASK_USERS) {
                        showHabitPreviewDialog(null, 0L, onPreviewListener);
                        listView.setEmptyView(getView().findViewById(R.id.empty_text));
                        getView().findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
                        newHabitWasOpened = true;
                    } else if (!testWasOpened && type == OnFragmentChangeListener.FragmentsType.ADD_TASK_REC) {
                        startTest();
                        testWasOpened = true;
                    }
                } else {
                    if (isAfterTest) {
                        listView.clearChoices();
                        isAfterTest = false;
                    }
                }
            }
            isFromOnResume = true;
            // Clearing worker lets updateHabitsList start the next load.
            worker = null;

            // The bar comes back only when there are groups and no action mode is showing.
            if (bar != null && !isActionModeVisible && !groupData.isEmpty())
                bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run after a cancel, so the flag is restored and the worker
            // cleared here, letting the next onResume load again.
            isFromOnResume = true;
            worker = null;
        }
    }

    /**
     * Loads the children of one group, whose position is captured at click time. Rows are filtered
     * by the group's "category" string, and the list scrolls to show them afterwards.
     */
    private class GetGroupChilds extends AsyncTask<Map<String, Object>, Integer, Void> {

        private int mGroupPosition;

        private List<Map<String, Object>> loaded;

        public GetGroupChilds(int selectedGroup) {
            mGroupPosition = selectedGroup;
        }

        @Override
        protected Void doInBackground(Map<String, Object>... params) {
            Map<String, Object> group = params[0];
            // The rows are loaded here and put into the group's list in onPostExecute, on the UI
            // thread that the adapter reads it on.
            loaded = getCurrentChildLoader().load((String) group.get("category"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Replaces that group's list in place, so the adapter sees the new rows after
            // notifyDataSetChanged.
            childData.get(mGroupPosition).clear();
            childData.get(mGroupPosition).addAll(loaded);
            if (!isCancelled()) {
                // Recomputes the total across all groups. Example: groups holding 3, 0 and 5
                // loaded children give 8.
                habitsCount = 0;
                for (List<Map<String, Object>> aChildData : childData) {
                    habitsCount += aChildData.size();
                }
            }
            adapter.notifyDataSetChanged();
            // Header views come before the groups in the list, so their count is added. Example:
            // group at flat position 4 with 1 header and 3 children scrolls to 8 while keeping 5,
            // the group row, on screen.
            int groupFlatPos = listView.getFlatListPosition(FloatingGroupExpandableListView
                    .getPackedPositionForGroup(mGroupPosition));
            int shiftedGroupPosition = groupFlatPos + listView.getHeaderViewsCount();

            listView.smoothScrollToPosition(shiftedGroupPosition + adapter.getChildrenCount(mGroupPosition),
                    shiftedGroupPosition);
        }

        /**
         * Refreshes the adapter on each progress update.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returning true makes onAddHabit(Goal) store the new custom goal; returning false closes the
     * dialog instead.
     */
    protected abstract boolean onCreateCustomHabitAction(Goal goal);

    /**
     * Gates every activation: it gets the number of goals about to be activated and the list type,
     * and a false result aborts the change.
     */
    protected abstract boolean onSubmitAction(int checkedItemsCount, OnFragmentChangeListener.FragmentsType type);

    /**
     * Called once per activated goal, with that goal's category.
     */
    protected abstract void onCreateActiveHabitAction(Category category);

    /**
     * Called just before the share text is handed to FragmentsFillToolKit.onShare.
     */
    protected abstract void onShareAction();

    /**
     * A false result for a group makes onGroupClick block expansion and call
     * notifyUserAboutAccessRights.
     */
    protected abstract boolean hasAccess(int groupPosition);

    protected abstract void notifyUserAboutAccessRights();

    /**
     * Passed to MotivatorHelper.sendData whenever an activated goal has a motivator.
     */
    protected abstract Class getServiceClass();

    /**
     * Used inside the anonymous listener, where this would refer to the listener instead of the
     * fragment.
     */
    public Fragment getInstance() {
        return this;
    }

    /**
     * Maps each group position to the set of selected child positions. It also switches motivators
     * to inactive when selections are dropped in bulk.
     */
    private class SelectItemsManager {

        private HashMap<Integer, Set<Integer>> mData;

        public SelectItemsManager() {
            mData = new HashMap<Integer, Set<Integer>>();
        }

        /**
         * Creates the group's set on first use; adding a duplicate child changes nothing.
         */
        public void addSelection(int groupPosition, int childPosition) {
            HashSet<Integer> child = (HashSet<Integer>) mData.get(groupPosition);
            if (child == null) {
                child = new HashSet<Integer>();
                mData.put(groupPosition, child);
            }
            child.add(childPosition);
        }

        /**
         * Leaves an emptied set in the map, which is why isEmpty checks each set rather than the
         * map's size.
         */
        public void removeSelection(int groupPosition, int childPosition) {
            HashSet<Integer> child = (HashSet<Integer>) mData.get(groupPosition);
            if (child != null) {
                child.remove(childPosition);
            }
        }

        /**
         * Acts only if the group has an entry. It then sets the motivator of every loaded child in
         * the group to inactive, not just the selected ones, before removing the entry.
         */
        public void clearGroupSelection(int groupPosition) {
            Set<Integer> set = mData.get(groupPosition);
            if (set != null) {
                for (Map<String, Object> map : childData.get(groupPosition)) {
                    Motivator motivator = ((Goal) map.get("goal")).getMotivator();
                    if (motivator != null) {
                        helper.changeMotivatorState(motivator, Motivator.State.INACTIVE);
                    }
                }
                mData.remove(Integer.valueOf(groupPosition));
            }
        }

        /**
         * Motivators are switched off first because changeMotivatorState reads the list's checks,
         * which still reflect the selection at this point.
         */
        public void clear() {
            changeMotivatorState();
            mData.clear();
        }

        private void changeMotivatorState() {
            int id;
            SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
            // Walks the checked rows with the same consume-while-true loop as onSubmitChanges,
            // leaving every entry false.
            while ((id = checkedItems.indexOfValue(true)) >= 0) {
                Goal goal = ((HashMap<String, Goal>) listView.getItemAtPosition(checkedItems.keyAt(id))).get("goal");
                if (goal != null && goal.getMotivator() != null) {
                    helper.changeMotivatorState(goal.getMotivator(), Motivator.State.INACTIVE);
                }
                checkedItems.put(checkedItems.keyAt(id), false);
            }
        }

        /**
         * True when no group holds a selected child, even if empty sets remain in the map.
         */
        public boolean isEmpty() {
            boolean res = true;
            if (!mData.isEmpty()) {
                for (Map.Entry<Integer, Set<Integer>> entry : mData.entrySet()) {
                    if (!entry.getValue().isEmpty()) {
                        res = false;
                        break;
                    }
                }
            }
            return res;
        }

        /**
         * Returns the live map, not a copy, and restoreListViewSelection iterates it directly.
         */
        public HashMap<Integer, Set<Integer>> getSelections() {
            return mData;
        }
    }

}
