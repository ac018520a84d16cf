/*
 * Shows one list of archived habits in a grid and keeps it sorted by category, name or time.
 * newInstance fills in the list type, the data and the habit actions before any view exists.
 * onCreateView then reads the saved sort choice, sorts the list in place and wires it to a
 * TaskAdapter. setSortType, sortList and update re-sort that same list and notify the adapter. The
 * instance is retained, so the list and the adapter survive when the view is rebuilt.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.adapters.TaskAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnSortUpdateListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public class ArchiveHabitsPagerChildFragment extends SherlockFragment implements OnSortUpdateListener {

    public static final String HABIT = "habit";
    public static final String HABIT_STATUS = "status";
    public static final String HABIT_IMAGE = "image";
    public static final String HABIT_CATEGORY = "category";
    public static final String HABIT_TARGET_ID = "target_id";
    public static final String HABIT_SUCCESS = "sucessfully";

    private GridView gridView;
    private View emptyView;
    private List<DisplayCurrent> adapterData;
    private TaskAdapter adapter;
    private HabitsActions habitsActions;
    AbsDatabaseHelper helper;
    SharedPrefsManager spManager;
    private ArchiveListType type;
    private SortType currentSort = SortType.BY_TIME;
    /**
     * Recreated by each sortList call from currentSort.
     */
    Comparator<DisplayCurrent> comparator;

    public ArchiveHabitsPagerChildFragment() {
        // The fragment survives activity recreation, so the data set through newInstance is kept
        // without being written to arguments.
        setRetainInstance(true);
    }

    public static ArchiveHabitsPagerChildFragment newInstance(List<DisplayCurrent> list, ArchiveListType type, HabitsActions habitsActons) {
        ArchiveHabitsPagerChildFragment fr = new ArchiveHabitsPagerChildFragment();
        fr.setType(type);
        fr.setAdapterData(list);
        fr.setHabitsActions(habitsActons);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        helper = ((AbsBaseActivity) getActivity()).getDatabaseHelper();
        spManager = SharedPrefsManager.getInstance(getActivity());
        // The stored sort preference is an int: 0 means by category, 1 means by name, and any
        // other value means by time.
        switch (spManager.getSelectedSortType()) {
            case 0:
                currentSort = SortType.BY_CATEGORY;
                break;
            case 1:
                currentSort = SortType.BY_NAME;
                break;
            default:
                currentSort = SortType.BY_TIME;
                break;
        }
        comparator = getCurrentComparator();
        if (adapterData == null) {
            adapterData = new ArrayList<DisplayCurrent>();
        }
        // Sorts the list given to setAdapterData in place, so the caller's list is reordered too.
        Collections.sort(adapterData, comparator);
        View v = inflater.inflate(R.layout.fragment_viewpager_child, null);
        gridView = (GridView) v.findViewById(R.id.items_list);
        emptyView = v.findViewById(R.id.empty_list_item);
        // Only FAILED and SUCCESSFUL get a specific empty-list message; ALL keeps the layout's
        // default text.
        if (type != null) {
            switch (type) {
                case FAILED:
                    ((TextView) emptyView)
                            .setText(R.string.fragment_archive_fail_empty);
                    break;
                case SUCCESSFUL:
                    ((TextView) emptyView)
                            .setText(R.string.fragment_archive_succ_empty);
                    break;
                default:
                    break;
            }
        }
        gridView.setEmptyView(emptyView);
        // The adapter is created once and reused on later views of the retained fragment, so it
        // keeps pointing at the same adapterData list.
        if (adapter == null) {
            adapter = new TaskAdapter((AbsBaseActivity) getActivity(), adapterData,
                    habitsActions, OnFragmentChangeListener.FragmentsType.ARCHIVE);

        }
        gridView.setAdapter(adapter);
        return v;
    }

    /**
     * Looks up every Current row whose target_goal matches the habit, refreshes the last row the
     * query returns and gives back its date. If nothing matches, list.get(-1) throws
     * IndexOutOfBoundsException.
     */
    private Date getHabitDate(int habitId) throws SQLException {
        Dao<Current, Integer> cDao = helper.getCurrentDao();
        QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();
        cBuilder.where().eq("target_goal", habitId);
        PreparedQuery<Current> cPrep = cBuilder.prepare();
        List<Current> list = cDao.query(cPrep);
        cDao.refresh(list.get(list.size() - 1));
        return list.get(list.size() - 1).getDate();
    }

    public enum ArchiveListType {
        ALL, SUCCESSFUL, FAILED
    }

    public Comparator<DisplayCurrent> getCurrentComparator() {
        Comparator<DisplayCurrent> result = null;
        TimeComparator timeComparator;
        NameComparator nameComparator;
        CategoryComparator categoryComparator;
        // The switch has no default, so result stays null if currentSort matches none of the three
        // cases.
        switch (currentSort) {
            case BY_CATEGORY:
                categoryComparator = new CategoryComparator();
                result = categoryComparator;
                break;
            case BY_NAME:
                nameComparator = new NameComparator();
                result = nameComparator;
                break;
            case BY_TIME:
                timeComparator = new TimeComparator();
                result = timeComparator;
                break;
        }
        return result;
    }

    /**
     * Orders habits by ascending date from getHabitDate. Each comparison runs two database
     * queries, so a sort costs roughly two queries per comparison.
     */
    public class TimeComparator implements Comparator<DisplayCurrent> {
        @Override
        public int compare(DisplayCurrent lhs, DisplayCurrent rhs) {
            int lId = lhs.getIdTargetGoal();
            int rId = rhs.getIdTargetGoal();
            Date left = null;
            Date rigth = null;
            try {
                left = getHabitDate(lId);
                rigth = getHabitDate(rId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return left.compareTo(rigth);
        }
    }

    /**
     * Compares goal strings with String.compareTo, which is case-sensitive, so "Zinc" sorts before
     * "apple".
     */
    public class NameComparator implements Comparator<DisplayCurrent> {
        @Override
        public int compare(DisplayCurrent lhs, DisplayCurrent rhs) {
            String left = lhs.getGoal();
            String rigth = rhs.getGoal();
            return left.compareTo(rigth);
        }
    }

    /**
     * Compares category strings the same case-sensitive way as NameComparator.
     */
    public class CategoryComparator implements Comparator<DisplayCurrent> {
        @Override
        public int compare(DisplayCurrent lhs, DisplayCurrent rhs) {
            String left = lhs.getCategory();
            String rigth = rhs.getCategory();
            return left.compareTo(rigth);
        }
    }

    @Override
    public void sortList() {
        // A null comparator leaves the list in its current order and sends no adapter
        // notification.
        comparator = getCurrentComparator();
        if (comparator != null) {
            Collections.sort(adapterData, comparator);
            ((TaskAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void setSortType(SortType type) {
        // Picking the sort type that is already active does nothing, which avoids a re-sort that
        // could be costly by time.
        if (type != currentSort){
            currentSort = type;
            sortList();
        }
    }

    public void setAdapterData(List<DisplayCurrent> adapterData) {
        // The first call keeps the caller's list object itself. Later calls clear it and copy the
        // new items in, so the adapter that holds this list sees the update. Both later branches
        // end in the same state.
        if (this.adapterData == null) {
            this.adapterData = adapterData;
        } else {
            if (this.adapterData.isEmpty()) {
                this.adapterData.addAll(adapterData);
            } else {
                this.adapterData.clear();
                this.adapterData.addAll(adapterData);
            }
        }
    }

    public void setHabitsActions(HabitsActions habitsActions) {
        this.habitsActions = habitsActions;
    }

    public ArchiveListType getType() {
        return type;
    }

    public void setType(ArchiveListType type) {
        this.type = type;
    }

    @Override
    public void update() {
        // An external update only re-sorts and refreshes the data already held, with no new query.
        sortList();
    }
}
