/*
 * Runs a questionnaire chosen by the action-bar database selector and saves its answers as the
 * user's current status. When a database is picked, selectTest parses that database's raw XML test
 * and fills the ViewPager with question pages. The bottom bar's proceed item, and onSaveResults,
 * both call onClickNextButton, which either opens the next page or, once every page exists and is
 * answered, gathers the answers, stores them, logs analytics and leaves the screen. Each page's
 * answers are read straight from its view tree, FrameLayout then LinearLayout then ListView, so
 * that layout shape is relied on by several methods.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.IContentChecker;
import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnSaveListener;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.CurrentStatus;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.test.Test;
import net.obmetra.zdravo.habitizer_library.ui.widgets.BottomMenuBar;
import net.obmetra.zdravo.habitizer_library.ui.widgets.test.QuestionsAdapter;
import net.obmetra.zdravo.habitizer_library.ui.widgets.test.QuestionsPagerAdapter;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.DatabaseABNavigation;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class AbsTestFragment extends SherlockFragment implements OnSaveListener, IContentChecker {

    public final static String TEST_PASSED = "User passed a test";
    public final static String TEST_TIME = "test_time";
    private Test test;
    private int questionsPerPage;
    private BottomMenuBar bar;
    private boolean fromAddHabits;
    private ViewPager pager;
    private QuestionsPagerAdapter qAdapter;
    private View rootView;
    private DatabaseABNavigation abNavigation;
    private SharedPrefsManager spManager;
    /**
     * Runs on each database pick; selectTest already stores the choice in preferences, so the
     * second update writes the same value again.
     */
    DatabaseABNavigation.OnDatabaseABSelected onDatabaseABSelectedListener = new DatabaseABNavigation.OnDatabaseABSelected() {
        @Override
        public void onNavigationItemClicked(Goal.GoalDB position) {
            selectTest(position);
            spManager.updateSelectedDB(position);
        }
    };

    /**
     * Reads the launch flag from the intent and gets the preferences manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // True when the screen was opened from the add-habit flow; onClickNextButton then returns
        // RESULT_OK and finishes instead of starting the add-habit screen.
        fromAddHabits = getActivity().getIntent().getBooleanExtra("from add habit", false);
        spManager = SharedPrefsManager.getInstance(getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no break or return, so it falls through to the proceed check and the
        // method returns false for home as well.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((AbsBaseActivity) getActivity()).toggleSlidingMenuIfAvailable();
        }
        if (item.getItemId() == R.id.fragment_test_proceed) {
            onClickNextButton();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated items are copied into the custom BottomMenuBar and the menu is cleared
        // again afterwards, so the proceed action appears only in the bar and never in the action
        // bar. bar is assigned in onCreateView, and setHasOptionsMenu is only called later in
        // onActivityCreated, so it is set by the time this runs.
        menu.clear();
        inflater.inflate(R.menu.menu_test_bottom_bar, menu);

        List<MenuItem> menuBottomItems = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); i++) {
            menuBottomItems.add(menu.getItem(i));
        }

        bar.setContent(AbsTestFragment.this, new int[]{R.layout.fragment_new_reminder_bottom_bar_item},
                new int[]{R.id.new_rem_bottom_bar_button},
                new int[]{R.id.new_rem_bottom_bar_button}, menuBottomItems, null);

        menu.clear();
    }

    /**
     * Inflates the test layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_test, null);
        bar = (BottomMenuBar) rootView.findViewById(R.id.fr_test_menu_bar);
        pager = (ViewPager) rootView.findViewById(R.id.questionsPager);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The selector starts on the database saved in preferences, or DEFAULT_HABITIZER if none
        // is saved. In this code selectTest is reached only through onDatabaseABSelectedListener,
        // so the pager has no adapter until the selector reports a choice.
        abNavigation = new DatabaseABNavigation(getSherlockActivity().getSupportActionBar(), onDatabaseABSelectedListener, getActivity(), DatabaseABNavigation.Mode.TEST, spManager.getCurrentDatabase(Goal.GoalDB.DEFAULT_HABITIZER));
        setHasOptionsMenu(true);
    }

    private void selectTest(Goal.GoalDB database) {
        spManager.updateSelectedDB(database);
        // DEFAULT_HABITIZER and any database not listed fall to the default branch and keep
        // test_base.
        int testId = R.raw.test_base;
        switch (database) {
            case WOMAN:
                testId = R.raw.test_woman;
                break;
            case PRODUCTIVITY:
                testId = R.raw.test_productivity;
                break;
            case WELLNESS:
                testId = R.raw.test_wellness;
                break;
            default:
                break;
        }
        test = getTest(getResources().openRawResource(testId), Test.class);
        if (test != null) {
            // Integer.decode also accepts hex and leading-zero octal forms, so "3" gives 3
            // questions per page.
            questionsPerPage = Integer.decode(test.getQuestionsPerPage());
        }
        qAdapter = new QuestionsPagerAdapter(getChildFragmentManager(), test.getQuestions(), questionsPerPage);
        pager.setAdapter(qAdapter);
        // Keeping every page off-screen alive means pager.getChildAt can reach all pages, which
        // onClickNextButton, isAllAnswers and isContentChanged depend on when they walk the
        // children.
        pager.setOffscreenPageLimit(qAdapter.getPagesCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, so it is restored when returning from another
        // screen.
        ActionBar bar = getSherlockActivity().getSupportActionBar();
        bar.show();
        bar.setTitle(R.string.tests_title);
    }

    /**
     * Handles clicks on button "Next".
     */
    boolean onClickNextButton() {
        // Checks only the page at position getCount() - 1; if that page has unanswered questions,
        // the user gets a warning and stays where they are.
        FrameLayout fr = (FrameLayout) pager.getChildAt(qAdapter.getCount() - 1);
        LinearLayout linear = (LinearLayout) fr.getChildAt(0);
        ListView live = (ListView) linear.getChildAt(0);
        QuestionsAdapter arr = (QuestionsAdapter) live.getAdapter();
        if (!arr.allAnswers()) {
            Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.toast_warning_not_all_questions),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (pager.getChildCount() == qAdapter.getPagesCount() && isAllAnswers()) {
            // The LinkedHashMap keeps answers in page order; if a key repeats, the later page's
            // answer wins.
            Map<String, String> testResult = new LinkedHashMap<String, String>();
            for (int i = 0; i < pager.getChildCount(); i++) {
                FrameLayout page = (FrameLayout) pager.getChildAt(i);
                LinearLayout pageLayout = (LinearLayout) page.getChildAt(0);
                ListView questionList = (ListView) pageLayout.getChildAt(0);
                QuestionsAdapter pageAdapter = (QuestionsAdapter) questionList.getAdapter();
                testResult.putAll(pageAdapter.getResult());
            }
            // DIALOG removes any fragment tagged "dialog" and NO_DIALOG does nothing, and both go
            // on to save. Any other mode opens another page and returns false without saving.
            switch (test.getResultMode()) {
                case DIALOG: {
                    FragmentTransaction trans = getActivity()
                            .getSupportFragmentManager().beginTransaction();
                    SherlockFragment f = ((SherlockFragment) getActivity()
                            .getSupportFragmentManager().findFragmentByTag("dialog"));
                    if (f != null) {
                        trans.remove(f);
                        trans.commit();
                    }
                    break;
                }
                case NO_DIALOG: {
                    break;
                }
                default: {
                    qAdapter.openNextPage();
                    // setCurrentItem takes a zero-based index, so getCurrentPage() is used as one
                    // past it; for example, 2 selects item 1.
                    pager.setCurrentItem(qAdapter.getCurrentPage() - 1, true);
                    return false;
                }
            }
            try {
                // A database failure is only printed, so the analytics events, the preference
                // update and navigation still happen.
                saveTestResults(testResult);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            easyTracker.send(MapBuilder.createEvent(TEST_PASSED, TEST_PASSED, null, null).build());
            Map<String, String> articleParams = new HashMap<String, String>(1);
            articleParams.put(TEST_PASSED, TEST_PASSED);
            FlurryAgent.logEvent(TEST_PASSED, articleParams);

            // The completion date is stored as a medium-length string in the device locale,
            // together with the test type of the selected database.
            String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                    Calendar.getInstance().getTime());
            spManager.saveTestsResults(getSelectedTestType(), date, true);
            if (fromAddHabits) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                return true;
            } else {
                Intent suggestIntent = getAddHabitIntent();
                suggestIntent.putExtra("test result", true);
                startActivity(suggestIntent);
            }
            return true;
        } else {
            qAdapter.openNextPage();
            pager.setCurrentItem(qAdapter.getCurrentPage() - 1, true);
            return false;
        }
    }

    protected abstract Intent getAddHabitIntent();

    /**
     * Maps the selected database to its test type; any unlisted database counts as BASE.
     */
    private Test.TestType getSelectedTestType() {
        Test.TestType type;
        switch (abNavigation.getSelectedDB()) {
            case DEFAULT_HABITIZER:
                type = Test.TestType.BASE;
                break;
            case WOMAN:
                type = Test.TestType.WOMAN;
                break;
            case PRODUCTIVITY:
                type = Test.TestType.PRODUCTIVITY;
                break;
            case WELLNESS:
                type = Test.TestType.WELLNESS;
                break;
            default:
                type = Test.TestType.BASE;
                break;
        }
        return type;
    }

    private void saveTestResults(Map<String, String> testResult)
            throws SQLException {
        AbsDatabaseHelper helper = ((AbsBaseActivity) getActivity())
                .getDatabaseHelper();
        Dao<CurrentStatus, Integer> curDao = helper.getCurrentStatusDao();
        Dao<Category, String> catDao = helper.getCategoryDao();
        Calendar today = Calendar.getInstance(Locale.getDefault());
        QueryBuilder<CurrentStatus, Integer> builder = curDao.queryBuilder();
        // All earlier status rows for the selected database are deleted first, so only this run's
        // answers remain for that database. Other databases keep their rows.
        builder.where().eq("database_type", abNavigation.getSelectedDB());
        PreparedQuery<CurrentStatus> prep = builder.prepare();
        List<CurrentStatus> cr = curDao.query(prep);
        curDao.delete(cr);
        for (String key : testResult.keySet()) {
            QueryBuilder<Category, String> catBuilder = catDao.queryBuilder();
            catBuilder.where().eq("key", key);
            PreparedQuery<Category> catPrep = catBuilder.prepare();
            // Each answer key is matched to the first Category whose "key" column equals it; when
            // no row matches, queryForFirst gives null, and that null is passed to CurrentStatus.
            // All rows get the same timestamp, taken once above.
            Category category = catDao.queryForFirst(catPrep);
            CurrentStatus status = new CurrentStatus(category, today.getTime(), testResult.get(key), abNavigation.getSelectedDB());
            curDao.create(status);
        }
    }

    /**
     * Reads and parses a test description file.
     *
     * @return the parsed test, or null if it can't be read.
     */
    @SuppressWarnings("unchecked")
    private <T> T getTest(InputStream source, Class<T> clazz) {
        Serializer serializer = new Persister();
        T test = null;
        try {
            // Any parse or read failure shows a toast, and the method returns null instead of
            // throwing.
            test = serializer.read(clazz, source);
            source.close();
        } catch (Exception e) {
            Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.toast_error_reading_xml),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return test;
    }

    /**
     * True when no page has unanswered questions; with no pages created yet it returns true.
     */
    private boolean isAllAnswers() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            FrameLayout page = (FrameLayout) pager.getChildAt(i);
            LinearLayout pageLayout = (LinearLayout) page.getChildAt(0);
            ListView questionList = (ListView) pageLayout.getChildAt(0);
            QuestionsAdapter pageAdapter = (QuestionsAdapter) questionList.getAdapter();
            if (!pageAdapter.allAnswers()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isContentChanged() {
        boolean isChanged = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            FrameLayout page = (FrameLayout) pager.getChildAt(i);
            LinearLayout pageLayout = (LinearLayout) page.getChildAt(0);
            ListView questionList = (ListView) pageLayout.getChildAt(0);
            QuestionsAdapter pageAdapter = (QuestionsAdapter) questionList.getAdapter();
            if (pageAdapter.isContentChanged()) {
                isChanged = true;
                break;
            }
        }
        return isChanged;
    }

    @Override
    public boolean onSaveResults() {
        // Saving through OnSaveListener goes through the same check-or-advance path as the proceed
        // button, and returns true only when results were handled.
        return onClickNextButton();
    }

    @Override
    public void onCancel() {
        getActivity().finish();
    }
}
