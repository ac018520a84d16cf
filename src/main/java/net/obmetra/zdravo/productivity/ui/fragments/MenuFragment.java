/*
 * Builds the sliding navigation menu as a list of rows, each pairing an icon and a title from
 * resource arrays, and starts the matching activity when a row is tapped. A row's position is used
 * directly as an index into MenuItems.values(), so the resource arrays must follow the enum order.
 * A shared-preferences listener, registered in onAttach and removed in onDetach, rebuilds the rows
 * when the bet count changes. Tapping the screen already shown only closes the menu. On editing
 * screens with unsaved content, a tap first shows a NotSavedDialog, which can later replay the
 * stored tap through itemClick().
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.IContentChecker;
import net.obmetra.zdravo.habitizer_library.listeners.OnSaveListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnSlidingMenuItemClickListener;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.NotSavedDialog;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.AboutActivity;
import net.obmetra.zdravo.productivity.activity.ActiveHabitsActivity;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;
import net.obmetra.zdravo.productivity.activity.ArchiveActivity;
import net.obmetra.zdravo.productivity.activity.BaseActivity;
import net.obmetra.zdravo.productivity.activity.BuyCoinActivity;
import net.obmetra.zdravo.productivity.activity.CheckActivity;
import net.obmetra.zdravo.productivity.activity.HelpActivity;
import net.obmetra.zdravo.productivity.activity.MotivatorsActivity;
import net.obmetra.zdravo.productivity.activity.NewHabitActivity;
import net.obmetra.zdravo.productivity.activity.PrefsActivity;
import net.obmetra.zdravo.productivity.activity.StatusActivity;
import net.obmetra.zdravo.productivity.activity.TestActivity;

public class MenuFragment extends SherlockListFragment implements OnSlidingMenuItemClickListener {

    /**
     * This is the same list object the SimpleAdapter wraps, so it is refilled in place rather than
     * replaced.
     */
    private List<Map<String, Object>> data;
    /**
     * These four fields hold the last tap's arguments so that the no-argument itemClick() callback
     * can replay it.
     */
    private ListView l;
    private View v;
    private int position;
    private long id;

    private SharedPreferences.OnSharedPreferenceChangeListener coinListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only changes to the BETS_TOTAL key rebuild the rows, so the coin
                    // count in the BETS title stays current. The list is refilled in place because
                    // the adapter holds the same list object.
                    if (key.compareTo(SharedPrefsManager.BETS_TOTAL) == 0) {
                        data.clear();
                        data.addAll(getDataForAdapter());
                        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_fragment, null);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The first start builds the list. Later starts clear and refill the same object, which
        // the new adapter then wraps again.
        if (data == null) data = getDataForAdapter();
        else {
            data.clear();
            data.addAll(getDataForAdapter());
        }
        // The keys "image" and "text" are bound, in order, to R.id.image and R.id.text in each row
        // layout.
        String[] from = {"image", "text"};

        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(),
                data,
                R.layout.sliding_menu_item,
                from,
                new int[]{R.id.image, R.id.text}
        );
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The preferences file is named after BETS_TOTAL, the same string as the key the listener
        // watches. getActivity() is usable here because super.onAttach has already run.
        SharedPreferences preferences = getActivity().getSharedPreferences(SharedPrefsManager.BETS_TOTAL, Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(coinListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SharedPreferences preferences = getActivity().getSharedPreferences(SharedPrefsManager.BETS_TOTAL, Context.MODE_PRIVATE);
        preferences.unregisterOnSharedPreferenceChangeListener(coinListener);
    }

    /**
     * Builds one map per entry of menu_items, taking the icon resource at the same index of
     * menu_icons (0 if it is missing). The BETS row gets the bet count appended; with 5 bets its
     * title ends in "   (5)". Index i also indexes MenuItems.values(), so menu_items must not have
     * more than 8 entries.
     */
    private List<Map<String, Object>> getDataForAdapter() {

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        TypedArray images = getResources().obtainTypedArray(R.array.menu_icons);
        String[] names = getResources().getStringArray(R.array.menu_items);
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", images.getResourceId(i, 0));
            String menu_title = names[i];
            if (MenuItems.values()[i] == MenuItems.BETS) {
                menu_title += "   (" + SharedPrefsManager.getInstance(getActivity()).getBetsCount() + ")";
            }
            item.put("text", menu_title);
            result.add(item);
        }
        // The TypedArray is recycled once all resource ids have been read from it.
        images.recycle();
        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // A tap on the row for the screen already shown skips navigation and only closes the menu.
        if (!isCurrentInstance(position)) {
            // These four editing screens consult the host's content checker first. A null checker
            // counts as no unsaved changes.
            if (getActivity() instanceof TestActivity || getActivity() instanceof NewHabitActivity || getActivity() instanceof CheckActivity
                    || getActivity() instanceof AddHabitActivity) {
                IContentChecker checker = ((BaseActivity) getActivity()).getContentChecker();

                if (checker != null && checker.isContentChanged()) {
                    showDialog();
                } else {
                    itemClick(l, v, position, id);
                }
                // The tap is stored in both branches, so that if the dialog later calls
                // itemClick() the same row is opened.
                this.l = l;
                this.v = v;
                this.position = position;
                this.id = id;

            } else {
                // Other screens start the target and then finish themselves, except
                // ActiveHabitsActivity, which stays underneath.
                itemClick(l, v, position, id);
                if (!(getActivity() instanceof ActiveHabitsActivity))
                    getActivity().finish();
            }
        } else {
            ((BaseActivity) getActivity()).toggleSlidingMenuIfShown();
        }
    }

    /**
     * The host's current fragment is cast to OnSaveListener, and this fragment is passed to the
     * dialog as the menu-click listener.
     */
    private void showDialog() {
        NotSavedDialog dialog = NotSavedDialog.getInstance((OnSaveListener) ((BaseActivity) getActivity()).getFragment(), this);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * This is the OnSlidingMenuItemClickListener callback; it replays the tap saved in
     * onListItemClick.
     */
    @Override
    public void itemClick() {
        itemClick(l,v,position,id);
    }


    /**
     * Closes the menu, then maps the row position through MenuItems to a target activity and
     * starts it.
     */
    public void itemClick(ListView l, View v, int position, long id) {
        ((BaseActivity) getActivity()).toggleSlidingMenuIfShown();

        Intent intent = new Intent();


        switch (MenuItems.values()[position]) {
            case ACTIVE: {
                intent.setClass(getActivity(), ActiveHabitsActivity.class);
                // With CLEAR_TOP, an existing ActiveHabitsActivity in the task is brought forward
                // and the activities above it are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
            case MOTIVATORS: {
                intent.setClass(getActivity(), MotivatorsActivity.class);
                break;
            }
            case ARCHIVE: {
                intent.setClass(getActivity(), ArchiveActivity.class);
                break;
            }
            case STATS: {
                intent.setClass(getActivity(), StatusActivity.class);
                break;
            }
            case SETTINGS: {
                intent.setClass(getActivity(), PrefsActivity.class);
                break;
            }
            case ABOUT: {
                intent.setClass(getActivity(), AboutActivity.class);
                break;
            }
            case HELP: {
                intent.setClass(getActivity(), HelpActivity.class);
                break;
            }

            case BETS:{
                intent.setClass(getActivity(), BuyCoinActivity.class);
                break;
            }
        }
        startActivity(intent);
    }

    /**
     * Returns true when the host already shows the screen for the tapped row. ACTIVE has an extra
     * case: with no active habits, AddHabitActivity also counts as current, so tapping Active
     * there only closes the menu.
     */
    private boolean isCurrentInstance(int position) {
        boolean resultOfCheck = false;
        switch (MenuItems.values()[position]) {
            case ACTIVE: {
                resultOfCheck = ((!SharedPrefsManager.getInstance(getActivity()).hasActiveHabits()
                        && getActivity() instanceof AddHabitActivity)) ? true : getActivity() instanceof ActiveHabitsActivity;
                break;
            }
            case MOTIVATORS: {
                resultOfCheck = (getActivity() instanceof MotivatorsActivity);
                break;
            }
            case ARCHIVE: {
                resultOfCheck = (getActivity() instanceof ArchiveActivity);
                break;
            }
            case STATS: {
                resultOfCheck = (getActivity() instanceof StatusActivity);
                break;
            }
            case SETTINGS: {
                resultOfCheck = (getActivity() instanceof PrefsActivity);
                break;
            }
            case ABOUT: {
                resultOfCheck = (getActivity() instanceof AboutActivity);
                break;
            }
            case HELP: {
                resultOfCheck = (getActivity() instanceof HelpActivity);
                break;
            }
            case BETS:{
                resultOfCheck = (getActivity() instanceof BuyCoinActivity);
                break;
            }
        }
        return resultOfCheck;
    }

    /**
     * The constant order is the row order of menu_items and menu_icons; reorder them together.
     */
    public enum MenuItems {
        ACTIVE, BETS, MOTIVATORS, ARCHIVE, STATS, SETTINGS, HELP, ABOUT
    }


}
