/*
 * Adapts a list of habit items to TaskLayout cards, passing each card the activity, its item, the
 * habit actions and the fragment type. The list is held by reference, so after
 * notifyDataSetChanged the list view shows the list's current contents.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.actions.HabitsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.ui.widgets.TaskLayout;

/**
 * Cards of habits, active or archived; the list is shared with its fragment, which changes it and
 * then notifies this adapter.
 */
public class TaskAdapter extends BaseAdapter {

    private final AbsBaseActivity activity;
    private final List<DisplayCurrent> items;
    private final HabitsActions actions;
    private final OnFragmentChangeListener.FragmentsType type;

    public TaskAdapter(AbsBaseActivity activity, List<DisplayCurrent> items, HabitsActions actions,
            OnFragmentChangeListener.FragmentsType type) {
        this.activity = activity;
        this.items = items;
        this.actions = actions;
        this.type = type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DisplayCurrent getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound through setAll only when it is a TaskLayout; any other
        // convertView, or null, leads to a new card.
        if (convertView instanceof TaskLayout) {
            ((TaskLayout) convertView).setAll(activity, getItem(position), actions, type);
            return convertView;
        }
        return new TaskLayout(activity, getItem(position), actions, type);
    }
}
