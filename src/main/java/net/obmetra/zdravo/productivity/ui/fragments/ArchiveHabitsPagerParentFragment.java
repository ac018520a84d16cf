/*
 * Shows archived habits as tabbed pages with a sort submenu in the action bar. onStart runs
 * GetArchivedHabitsTask when the archive is flagged stale or nothing is loaded. That task puts a
 * LoadingDialog on the back stack and loads archived goals in the background. It counts the
 * entries beyond the "habits_in_archive" limit into statistics and deletes them, then builds or
 * updates ArchivePagerAdapter and pops the dialog. The sort type is stored as index 0, 1 or 2 in
 * SharedPrefsManager. It is pushed to the current page's OnSortUpdateListener both when chosen and
 * as pages scroll.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.viewpagerindicator.TabPageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnSortUpdateListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.LoadingDialog;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.BaseActivity;
import net.obmetra.zdravo.productivity.adapters.ArchivePagerAdapter;

public class ArchiveHabitsPagerParentFragment extends SherlockFragment {

    private ViewPager pager;
    private OnSortUpdateListener.SortType currentSortType;
    private ArchivePagerAdapter adapter;
    private GetArchivedHabitsTask worker;
    private List<DisplayCurrent> habits;
    public static final String OPEN_PAGE = "open page";
    /**
     * Last page index reported by onPageScrolled. onOptionsItemSelected uses it to find which
     * page's listener to re-sort.
     */
    private int currentPosition;
    private MenuItem selectedABMenuItem;
    private TabPageIndicator titleIndicator;
    FrameLayout frame;
    private View emptyView;
    SharedPrefsManager spManager;
    DatabaseHelper helper;
    /**
     * Page to show once data is loaded. It comes from the OPEN_PAGE intent extra and is changed by
     * setPage.
     */
    int currPage;
	

    public ArchiveHabitsPagerParentFragment() {
        setHasOptionsMenu(true);
        // The retained instance keeps habits, adapter and worker across activity recreation, and
        // onCreateView rebinds the kept adapter to the new pager.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = (DatabaseHelper) ((BaseActivity)getActivity()).getDatabaseHelper();
        spManager = SharedPrefsManager.getInstance(getActivity());
        // Index 0 maps to category and 1 to name. Any other value, including the 2 written for
        // time, maps to time.
        int sort_id = spManager.getSelectedSortType();
        switch (sort_id) {
            case 0:
                currentSortType = OnSortUpdateListener.SortType.BY_CATEGORY;
                break;
            case 1:
                currentSortType = OnSortUpdateListener.SortType.BY_NAME;
                break;
            default:
                currentSortType = OnSortUpdateListener.SortType.BY_TIME;
        }
        ActionBar bar = ((BaseActivity)getActivity()).getSupportActionBar();
        bar.setTitle(R.string.archive);
        bar.show();
        View view = inflater.inflate(R.layout.fragment_viewpager_parent, null);
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        pager.setSaveEnabled(true);
        // Keeps three pages on each side of the current one alive, so nearby pages are not rebuilt
        // while swiping.
        pager.setOffscreenPageLimit(3);
        titleIndicator = (TabPageIndicator) view.findViewById(R.id.titles);
        frame = (FrameLayout) view.findViewById(R.id.fragment_container);
        emptyView = view.findViewById(R.id.empty_list_item);
        // Read as a byte extra. For example, a value of 2 makes onPostExecute open the third tab.
        currPage = getActivity().getIntent().getByteExtra(OPEN_PAGE, (byte) 0);
        // Only a retained, non-empty list is reattached here. Otherwise the tab strip stays hidden
        // until the task finishes.
        if (habits != null && !habits.isEmpty()) {
            pager.setAdapter(adapter);
            titleIndicator.setViewPager(pager);
            titleIndicator.setOnPageChangeListener(new PagerListener());
        } else {
            titleIndicator.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
    	super.onStart();
    	// An empty list counts as not loaded, so an empty archive is reloaded on every start.
    	if ((spManager.shouldUpdateArchiveHabits()) || (habits == null) || (habits.isEmpty())) {
    		refresh();
    	}
    }
    
    private void refresh() {
    	worker = new GetArchivedHabitsTask();
        worker.execute();
	}
    
    @Override
    public void onStop() {
    	super.onStop();
    	worker.cancel(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The stored sort index doubles as a submenu position. The item at that position is
        // checked and its title is copied to the parent item.
        final int selectedMenuItem = spManager.getSelectedSortType();
        menu.clear();
        // With no habits the menu stays empty. onPostExecute calls invalidateOptionsMenu, so it is
        // rebuilt after each load.
        if ((habits == null) || (habits.isEmpty())) {
            return;
        }
        inflater.inflate(R.menu.archive, menu);
        selectedABMenuItem = menu.getItem(0);
        for (int i = 0; i < menu.getItem(0).getSubMenu().size(); i++) {
            if (i == selectedMenuItem) {
                selectedABMenuItem.setTitle(menu.getItem(0).getSubMenu().getItem(i).getTitle());
                menu.getItem(0).getSubMenu().getItem(i).setChecked(true);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        OnSortUpdateListener listener;
        if (item.getItemId() == android.R.id.home) {
            ((BaseActivity)getActivity()).getSlidingMenu().toggle();
            return true;
        }
        // The adapter is created only after the task finds habits. Until then, any sort choice
        // just shows the empty-list toast.
        if (adapter == null) {
            Toast.makeText(getActivity(), R.string.habits_archive_empty_list, Toast.LENGTH_SHORT).show();
            return true;
        }
        listener = adapter.getCurrentListener(currentPosition);
        // selectedABMenuItem was captured in onCreateOptionsMenu, so the parent item now shows the
        // chosen sort's title.
        selectedABMenuItem.setTitle(item.getTitle());
        switch (item.getItemId()) {
            case R.id.menu_arch_sort_section:
                item.setChecked(true);
                currentSortType = OnSortUpdateListener.SortType.BY_CATEGORY;
                spManager.setSelectedSort(0);
                if (listener != null) {
                    listener.setSortType(currentSortType);
                }
                return true;
            case R.id.menu_arch_sort_name:
                item.setChecked(true);
                currentSortType = OnSortUpdateListener.SortType.BY_NAME;
                spManager.setSelectedSort(1);
                if (listener != null) {
                    listener.setSortType(currentSortType);
                }
                return true;
            case R.id.menu_arch_sort_time:
                item.setChecked(true);
                currentSortType = OnSortUpdateListener.SortType.BY_TIME;
                spManager.setSelectedSort(2);
                if (listener != null) {
                    listener.setSortType(currentSortType);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    public void setPage(int page) {
    	this.currPage = page;
    	this.pager.setCurrentItem(page,false);
    }

    public class PagerListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // The sort type is pushed on every scroll callback. A page whose listener did not
            // exist when the sort was chosen still receives it once scrolled to.
            if (adapter.getCurrentListener(position) != null) {
                adapter.getCurrentListener(position).setSortType(currentSortType);
            }
            currentPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }
    }
    
    private void saveStatisticsAndDeleteFromDB(List<DisplayCurrent> habits) {
        final SharedPreferences sp =
        		PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// Keep limit, default 50. With 57 habits and a limit of 50, the first 7 entries are
    	// counted, deleted and dropped from the list, leaving 50. With exactly 50, the loop runs
    	// zero times.
    	int habitsInArchive = sp.getInt("habits_in_archive", 50);
    	if (!habits.isEmpty() && habits.size() >= habitsInArchive) {
    		List<DisplayCurrent> substitute = new ArrayList<DisplayCurrent>();
    		// Takes the entries at the front of the list, as ordered by getCurrentGoals.
    		for (int i = 0; i < habits.size() - habitsInArchive; i++) {
    			substitute.add(habits.get(i));
    		}
    		// Drops them from the same list that onPostExecute hands to the adapter, so deleted
    		// habits are never shown.
    		habits.removeAll(substitute);
    		try {
				Dao<TargetGoal,Integer> tDao = helper.getTargetGoalDao();
				Dao<Category,String> cDao = helper.getCategoryDao();
				QueryBuilder<TargetGoal, Integer> query = tDao.queryBuilder();
				for (DisplayCurrent item : substitute) {
					// statistics
					if (!item.isFailed()) {
						spManager.countSuccessHabit();
					} else {
						spManager.countFailedHabit();
					}
					query.where().eq("id_taget", item.getIdTargetGoal());
					TargetGoal tGoal = tDao.queryForFirst(query.prepare());
					// The goal's category is refreshed from its DAO before its name is read, so
					// the name comes from the stored row.
					cDao.refresh(tGoal.getGoal().getCategory());
					String key = tGoal.getGoal().getCategory().getName();
					// Each trimmed habit adds one to the counter for its category name, after its
					// success or failure was counted.
					spManager.countCategory(key);
					// delete record
					tDao.delete(tGoal);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
    }

	private class GetArchivedHabitsTask extends AsyncTask<Void,Void,Void> {

        List<DisplayCurrent> currents;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is shown only before the first adapter exists. Later refreshes keep
            // the old pages visible while working.
            if (adapter == null) {
                emptyView.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);
                titleIndicator.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);

                FragmentTransaction trans = getSherlockActivity().getSupportFragmentManager().
                        beginTransaction();
                trans.replace(R.id.fragment_container, new LoadingDialog());
                // Added to the back stack so popBackStack in onPostExecute can remove it once the
                // list is loaded.
                trans.addToBackStack(null);
                trans.commit();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Assigned on the background thread. onPostExecute then reads the field on the main
            // thread.
            habits = FragmentsFillToolKit.getCurrentGoals(true, helper);
            if (!isCancelled()) {
            	saveStatisticsAndDeleteFromDB(habits);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!habits.isEmpty()) {
                if (adapter == null) {
                    // The first non-empty result creates the adapter. Later results only pass the
                    // new list to it.
                    adapter =
                            ArchivePagerAdapter.newInstance((AbsBaseActivity)getActivity(), getSherlockActivity()
                                    .getSupportFragmentManager(),
                                    habits);
                    pager.setAdapter(adapter);
                } else {
                    adapter.setHabits(habits);
                }
                emptyView.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                titleIndicator.setVisibility(View.VISIBLE);
                titleIndicator.setOnPageChangeListener(new PagerListener());
                titleIndicator.setViewPager(pager);
                // Jumps to the page requested by the intent or by setPage.
                pager.setCurrentItem(currPage);
            } else {
                pager.setVisibility(View.GONE);
                titleIndicator.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            getSherlockActivity().getSupportFragmentManager().popBackStack();
            // Rebuilds the menu so the sort items appear or disappear to match the loaded list.
            getSherlockActivity().invalidateOptionsMenu();
            frame.setVisibility(View.GONE);
            // Clears the stale flag so onStart does not reload until the flag is set again.
            spManager.updateArchiveHabits(false);
        }
    }
}
