/*
 * Shows motivators in a tabbed ViewPager, loads them from the database on a background task, and
 * opens a configuration activity to add or edit a motivator, saving what comes back. onCreate
 * takes the preference manager and the DatabaseHelper from the host BaseActivity. onResume starts
 * GetMotivatorsTask when the preferences flag asks for an update or the list is empty. The task
 * shows a loading fragment on the first load, reads inactive motivators, then creates or updates
 * the pager adapter. The instance is retained, so the adapter and the list survive view recreation
 * and onCreateView reattaches them.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.actions.MotivatorsActions;
import net.obmetra.zdravo.habitizer_library.actions.MotivatorsActionsList;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.adapters.MotivatorsPagerAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.OnMotivatorActionListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Content;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.LoadingDialog;
import net.obmetra.zdravo.habitizer_library.utils.NavigationUtils;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.BaseActivity;

public class MotivatorsPagerParentFragment extends SherlockFragment {

    /**
     * Used as the offscreen page limit, so up to three pages on each side of the current one stay
     * alive.
     */
    private static final int PAGES_COUNT = 3;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private FrameLayout frContainer;

    private MotivatorsPagerAdapter adapter;
    private List<Motivator> motivators;
    /**
     * The page saved in onStop and restored after each load.
     */
    private int currPage = 0;
    private DatabaseHelper helper;
    private GetMotivatorsTask worker;
    private SharedPrefsManager spManager;


    public MotivatorsPagerParentFragment() {


    }


    /**
     * A RESULT_OK result carries the configured motivator under "motivator"; it is saved to the
     * database and appended to the list. If this screen was opened with add_new_motivator, it
     * returns straight to the add-habit flow with that motivator; otherwise it refreshes the
     * pager. Any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            Motivator m = (Motivator) data.getSerializableExtra("motivator");

            helper.createOrUpdateMotivator(m);
            motivators.add(m);
            if (getActivity().getIntent().getBooleanExtra("add_new_motivator", false)) {
                NavigationUtils.returnToAddHabitActivity(getActivity(), m);
            } else {
                adapter.notifyDataSetChanged();
            }

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewpager_parent, null);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);

        viewPager.setSaveEnabled(true);
        viewPager.setOffscreenPageLimit(PAGES_COUNT);

        frContainer = (FrameLayout) v.findViewById(R.id.fragment_container);
        tabIndicator = (TabPageIndicator) v.findViewById(R.id.titles);


        // When the retained fragment's view is recreated, the existing adapter is reused. Tabs
        // stay hidden until there are motivators.
        if (adapter != null) viewPager.setAdapter(adapter);
        if (motivators != null && !motivators.isEmpty()) {
            tabIndicator.setViewPager(viewPager);
        } else tabIndicator.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);


        // getActivity() is used here, so the host must already be attached and must be a
        // BaseActivity.
        spManager = SharedPrefsManager.getInstance(getActivity());
        helper = (DatabaseHelper) ((BaseActivity) getActivity()).getDatabaseHelper();

        ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
        bar.setTitle(R.string.motivator_action_bar_title);
        bar.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.motivator_child, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.add_new) {
            // The current page index is used as a MotivatorType ordinal; for example, page 1 gives
            // MotivatorType.values()[1].
            MotivatorType mMtype = MotivatorType.values()[viewPager.getCurrentItem()];

            // A PRIVATE_PROMISE add while premium access is blocked is handed to the superclass
            // instead of opening the configuration screen.
            if (mMtype == MotivatorType.PRIVATE_PROMISE && PromotionsHelper.blockedAccessToPremium(getActivity())) {
                result = super.onOptionsItemSelected(item);
            } else {
                // The new motivator starts INACTIVE, with empty content and an empty string, and
                // the host intent's goal_text is passed along.
                Motivator m = new Motivator(MotivatorType.values()[viewPager.getCurrentItem()],
                        new Content(), Motivator.State.INACTIVE, "");
                NavigationUtils.openMotivatorConfigActivity(this, m, getActivity().getIntent().getStringExtra("goal_text"));
                result = true;
            }

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();


            // The data is reloaded when the preferences flag is set, when nothing has been loaded
            // yet, or when the list is empty.
            if (spManager.needUpdateMotivators() || motivators == null || motivators.isEmpty()) {
                refresh();
            }

    }

    @Override
    public void onStop() {
        super.onStop();
        worker.cancel(false);
        // The current page is saved so the next load can return to it.
        currPage = viewPager.getCurrentItem();
    }

    private void refresh() {
        // A new task is created each time, because an AsyncTask instance can execute only once.
        worker = new GetMotivatorsTask();
        worker.execute();
    }

    private MotivatorsActions getMotivatorActions() {
        return new MotivatorsActionsList(getOnMotivatorsActionListener());
    }

    private OnMotivatorActionListener getOnMotivatorsActionListener() {
        return new OnMotivatorActionListener() {
            @Override
            public void selectMotivator(Motivator item) {

            }

            // Removing a motivator updates only the adapter and then redraws it.
            @Override
            public void removeMotivator(Motivator item) {
                adapter.remove(item);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void editMotivator(Motivator item) {
                // getInstance() is used because inside this anonymous listener, this would refer
                // to the listener rather than the fragment.
                NavigationUtils.openMotivatorConfigActivity(getInstance(), item, getActivity().getIntent().getStringExtra("goal_text"));
            }
        };
    }


    private MotivatorsPagerParentFragment getInstance() {
        return this;
    }

    private class GetMotivatorsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first load, with no adapter yet, hides the pager and puts a LoadingDialog
            // in the container as a back-stack transaction.
            if (adapter == null) {
                viewPager.setVisibility(View.GONE);
                tabIndicator.setVisibility(View.GONE);
                frContainer.setVisibility(View.VISIBLE);
                FragmentTransaction trans = getSherlockActivity().getSupportFragmentManager().beginTransaction();
                trans.replace(R.id.fragment_container, new LoadingDialog());
                trans.addToBackStack(null);
                trans.commit();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs off the main thread and assigns the shared motivators field, which
            // onPostExecute then reads.
            motivators = helper.getCurrentMotivators(Motivator.State.INACTIVE);

            if (isCancelled()) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The first load builds the adapter, passing in whether premium access is blocked.
            // Later loads only hand the new list to the existing adapter.
            if (adapter == null) {
                adapter = MotivatorsPagerAdapter.newInstance((AbsBaseActivity) getActivity(),
                        getSherlockActivity().getSupportFragmentManager(),
                        motivators,
                        getMotivatorActions(),
                        PromotionsHelper.blockedAccessToPremium(getActivity()));

                viewPager.setAdapter(adapter);
                // The loading placeholder of the first load leaves with its back stack entry.
                getSherlockActivity().getSupportFragmentManager().popBackStack();

            } else {
                adapter.setMotivators(motivators);

            }
            viewPager.setVisibility(View.VISIBLE);
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setVisibility(View.VISIBLE);
            // Returns to the page saved in onStop, with a smooth scroll.
            viewPager.setCurrentItem(currPage, true);
            // The menu is rebuilt once the data is in place.
            getSherlockActivity().invalidateOptionsMenu();
            frContainer.setVisibility(View.GONE);

            // Clearing the flag stops the next onResume from reloading, unless the flag is set
            // again or the list is empty.
            spManager.updateMotivatorsList(false);
        }
    }


}
