/*
 * Builds the status screen that sums up a user's habits: the last finished habit, when each test
 * was last taken, counts of active, successful and failed habits, days of use, and two pie charts.
 * onResume calls refresh, which fills the quick database parts on the UI thread and then starts a
 * RefreshWorker. The worker counts rows in doInBackground and draws the charts in onPostExecute
 * through createCategoryChart and createChartAllHabits. onCreateView must run before refresh,
 * because refresh reads the helper, prefs manager and views it stores. Subclasses supply the
 * archive intent and the way a test is started.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.test.Test;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.CreateDateEndingsAssistant;
import net.obmetra.zdravo.habitizer_library.utils.ExpandableListHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public abstract class AbsStatusFragment extends SherlockFragment {

	/**
	 * Byte values sent under OPEN_PAGE so the archive screen knows which page to open. The success
	 * and fail labels send PAGE_SUCCESS and PAGE_FAILED.
	 */
	public final static byte PAGE_ALL = 0;
	public final static byte PAGE_SUCCESS = 1;
	public final static byte PAGE_FAILED = 2;
	/**
	 * Intent extra key read together with the PAGE_* values.
	 */
	public final static String OPEN_PAGE = "open page";

	private RelativeLayout root;

	private GraphicalView mAllChartView;
	private GraphicalView categoryChartView;
	private DefaultRenderer mAllRenderer = new DefaultRenderer();
	/**
	 * Indexed by Goal.GoalDB ordinal, so each database's test label sits at the position of its
	 * enum constant.
	 */
	private TextView[] testResultsHolders;
	private LinearLayout allChart;
	/**
	 * Holds the worker started by the latest refresh so onStop can cancel it.
	 */
	private RefreshWorker worker;
	private LinearLayout categoryChart;
	private DefaultRenderer categoryRenderer = new DefaultRenderer();
	private TextView active;
	private TextView succ;
	private TextView fail;
	private TextView succPercent;
	private TextView numDaysOfUse;

	private AbsDatabaseHelper helper;
	/**
	 * Kept across refreshes. If the query for the last finished habit finds no row, the value from
	 * an earlier refresh stays and is shown again.
	 */
	private DisplayCurrent last;
	private SharedPrefsManager spManager;
	/**
	 * The view refresh last added to root. It is removed before a new one is added, so repeated
	 * onResume calls do not stack copies.
	 */
	private View lastItem;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance is retained across configuration changes, so these fields survive
		// while onCreateView inflates a fresh view tree.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Assumes the host activity is an AbsBaseActivity; it supplies the action bar and the
		// database helper.
		final ActionBar bar = ((AbsBaseActivity) getActivity()).getSupportActionBar();
		bar.show();
		bar.setTitle(R.string.fragment_status_title);
		helper = ((AbsBaseActivity) getActivity()).getDatabaseHelper();
		spManager = SharedPrefsManager.getInstance(getActivity());

		final View v = inflater.inflate(R.layout.fragment_status, null);

		root = (RelativeLayout) v.findViewById(R.id.fr_status_root);
		allChart = (LinearLayout) v.findViewById(R.id.fr_status_lay_hab_count);
		categoryChart = (LinearLayout) v.findViewById(R.id.fr_status_graphics);
		succPercent = (TextView) v.findViewById(R.id.fr_status_succ_percent);
		numDaysOfUse = (TextView) v.findViewById(R.id.fr_status_num_days_of_use);

		// Sized to the number of GoalDB constants so any ordinal indexes the array. Only the four
		// constants below get a view.
		testResultsHolders = new TextView[Goal.GoalDB.values().length];

		testResultsHolders[Goal.GoalDB.DEFAULT_HABITIZER.ordinal()] = (TextView) (root.findViewById(R.id.fr_status_test_time_habitizer));
		testResultsHolders[Goal.GoalDB.WOMAN.ordinal()] = (TextView) (root.findViewById(R.id.fr_status_test_time_woman_edition));
		testResultsHolders[Goal.GoalDB.PRODUCTIVITY.ordinal()] = (TextView) (root.findViewById(R.id.fr_status_test_time_productivity));
		testResultsHolders[Goal.GoalDB.WELLNESS.ordinal()] = (TextView) (root.findViewById(R.id.fr_status_test_time_healthy));

		// Only databases the prefs manager reports as present get a visible, clickable test label.
		// refresh only writes text into those same labels.
		for (final Goal.GoalDB goalDBtest : Goal.GoalDB.values()) {
			if (spManager.hasDatabase(goalDBtest)) {
				testResultsHolders[goalDBtest.ordinal()].setVisibility(View.VISIBLE);

				testResultsHolders[goalDBtest.ordinal()].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// If premium access is blocked, tapping a test label shows an
						// advertisement instead. Otherwise the tapped database is saved as
						// selected before the subclass starts the test, so the test runs against
						// it.
						if (!PromotionsHelper.blockedAccessToPremium(getActivity())) {
							spManager.updateSelectedDB(goalDBtest);
							startTestActivity();
						} else {
							PromotionsHelper.showAdvertisement(getActivity());
						}
					}
				});
			}
		}
		active = (TextView) v.findViewById(R.id.fr_status_active);

		active.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AbsBaseActivity.restartApp(getActivity());
			}
		});

		succ = (TextView) v.findViewById(R.id.fr_status_success);
		succ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = getArchiveIntent();
				intent.putExtra(OPEN_PAGE, PAGE_SUCCESS);
				startActivity(intent);
			}
		});

		fail = (TextView) v.findViewById(R.id.fr_status_fail);
		fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = getArchiveIntent();
				intent.putExtra(OPEN_PAGE, PAGE_FAILED);
				startActivity(intent);
			}
		});

		final Button makeReview = (Button) v.findViewById(R.id.fr_status_make_review);
		makeReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market URI is the share prefix followed by either the sibling or the premium
				// package name, depending on premium access.
				intent.setData(Uri.parse(getResources().getString(R.string.share_package)
						+ (PromotionsHelper.blockedAccessToPremium(getActivity()) ? getString(R.string.sibling_package) : getString(R.string.premium_package))));
				startActivity(intent);
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The data is reloaded on every resume, so counts reflect changes made on other screens.
		refresh();
	}

	private void refresh() {
		try {
			for (final Goal.GoalDB goalDB : Goal.GoalDB.values()) {
				final Test.TestType testType = FragmentsFillToolKit.getTestType(goalDB);
				if (spManager.hasDatabase(goalDB)) {
					// Each label reads as the test name, a colon, and the last test date from
					// prefs; see getTestStatus.
					testResultsHolders[goalDB.ordinal()].setText(getTestStatus(testType));
				}
			}

			final Dao<TargetGoal, Integer> tDao = helper.getTargetGoalDao();
			final Dao<Current, Integer> cDao = helper.getCurrentDao();

			final QueryBuilder<Current, Integer> todayB = cDao.queryBuilder();
			// ORMLite's or(2) joins the two eq clauses. With the descending id order and limit 1,
			// this selects the newest row whose status is FAILS or SUCCESSFULLY.
			todayB.where().eq("status", Current.Status.FAILS).eq("status", Current.Status.SUCCESSFULLY).or(2);
			todayB.orderBy("id", false);
			todayB.limit(1L);

			final Current max = cDao.queryForFirst(todayB.prepare());

			if (max != null) {
				// The target goal on the row is refreshed through its DAO so its fields are loaded
				// before generateDisplayList reads them.
				tDao.refresh(max.getTargetGoal());
				final List<TargetGoal> l = new ArrayList<TargetGoal>();
				l.add(max.getTargetGoal());
				last = FragmentsFillToolKit.generateDisplayList(l, helper).get(0);
			}

			if (lastItem != null) {
				root.removeView(lastItem);
			}

			// Id of the view that the tests block is placed under. It depends on which layout is
			// inflated next.
			int belowId;

			if (last != null) {
				lastItem = View.inflate(getActivity(), R.layout.fragment_archive_habits_list_item, null);
				final TextView habit = (TextView) lastItem.findViewById(R.id.archive_habits_item_task);
				habit.setText(last.getGoal());
				final TextView category = (TextView) lastItem.findViewById(R.id.archive_habits_item_category);
				category.setText(last.getCategory());
				final StringBuilder taskStatus = new StringBuilder(" | " + Integer.valueOf(last.getNumOfWeeks()).toString());
				taskStatus.append(" ").append(CreateDateEndingsAssistant.getWeeks(getActivity(), last.getNumOfWeeks()));
				if (last.isConsecutiveWeeks()) {
					taskStatus.append(" ").append(getResources().getString(R.string.consecutive));
				}
				final TextView status = (TextView) lastItem.findViewById(R.id.archive_habits_item_task_text_status);
				status.setText(taskStatus.toString());
				final ImageView img = (ImageView) lastItem.findViewById(R.id.archive_habits_item_image_status);
				try {
					// The image is green or red according to the status of the goal's latest row;
					// see getImage.
					img.setImageResource(getImage(last.getIdTargetGoal()));
				} catch (final SQLException e) {
					e.printStackTrace();
				}
				// The tests block goes below the id that belongs to the habit-item layout. In the
				// empty case, empty_list_item is used instead.
				belowId = R.id.archive_habits_layout;
			} else {
				lastItem = View.inflate(getActivity(), R.layout.empty_text_view, null);
				lastItem.setVisibility(View.VISIBLE);
				belowId = R.id.empty_list_item;
			}

			final RelativeLayout.LayoutParams lastItemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The item is anchored under the "last habit" heading. Its params are set after
			// addView, which replaces the defaults that addView applied.
			lastItemParams.addRule(RelativeLayout.BELOW, R.id.fr_status_last_habit_txt);
			root.addView(lastItem);
			lastItem.setLayoutParams(lastItemParams);

			final RelativeLayout.LayoutParams testsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			testsParams.addRule(RelativeLayout.BELOW, belowId);
			// Re-anchoring the tests block is needed because the view above it changes between the
			// habit item and the empty text.
			getView().findViewById(R.id.fr_status_tests).setLayoutParams(testsParams);

			// A new task is built each time because an AsyncTask instance can run only once.
			worker = new RefreshWorker();
			worker.execute();
		} catch (final SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// cancel(false) does not interrupt a running query. It sets the cancelled flag, which
		// doInBackground checks between steps, and onPostExecute is then skipped.
		worker.cancel(false);
	}

	protected abstract void startTestActivity();

	/**
	 * Counts distinct dates among rows whose status is none of the six listed. The and(6) call
	 * joins all six ne clauses. For example, three such rows dated on two distinct days give 2;
	 * dates are compared by Date.equals inside the HashSet.
	 */
	private int getWorkDaysCount() throws SQLException {
		final Dao<Current, Integer> cDao = helper.getCurrentDao();
		final QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();
		cBuilder.where().ne("status", Current.Status.STARTED).ne("status", Current.Status.FAILS).ne("status", Current.Status.RESTART).ne("status", Current.Status.RESTART_CONSECUTIVE)
				.ne("status", Current.Status.RESTART_WEEK).ne("status", Current.Status.SUCCESSFULLY).and(6);

		final List<Current> currents = cDao.query(cBuilder.prepare());
		final HashSet<Date> set = new HashSet<Date>();
		for (final Current current : currents) {
			set.add(current.getDate());
		}
		return set.size();
	}

	/**
	 * Fields are written in doInBackground and read in onPostExecute, which AsyncTask runs after
	 * the background work ends. Counts left unset stay 0.
	 */
	private class RefreshWorker extends AsyncTask<Void, Void, Void> {
		int activeCount;
		int succCount;
		int failCount;
		CategorySeries series;
		int failArchCount;
		int succArchCount;
		int daysCount;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Loading layouts are added to both chart containers. They are replaced when a chart
			// is drawn, or cleared when its container is hidden.
			View.inflate(getActivity(), R.layout.dialog_loading, allChart);
			View.inflate(getActivity(), R.layout.dialog_loading, categoryChart);
		}

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				// Cancellation is checked before each query stage so a cancelled task stops early.
				// Fields from skipped stages keep their defaults.
				if (!isCancelled()) {
					daysCount = getWorkDaysCount();

					if (!isCancelled()) {
						final List<DisplayCurrent> currs = FragmentsFillToolKit.getCurrentGoals(false, helper);
						activeCount = currs.size();

						if (!isCancelled()) {
							series = getDataForCategoryChart(currs);

							final Dao<Current, Integer> cDao = helper.getCurrentDao();
							final QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();
							cBuilder.where().eq("status", Current.Status.SUCCESSFULLY);
							// The archive count comes only from database rows. succCount adds the
							// success count kept in prefs, so the label and the chart can show
							// different numbers.
							succArchCount = cDao.query(cBuilder.prepare()).size();
							succCount = succArchCount + spManager.getSuccessCount();

							if (!isCancelled()) {
								// The same builder is reused. clear() drops the SUCCESSFULLY
								// clause so the next where only matches FAILS.
								cBuilder.clear();
								cBuilder.where().eq("status", Current.Status.FAILS);
								failArchCount = cDao.query(cBuilder.prepare()).size();
								failCount = failArchCount + spManager.getFailedCount();

								if (!isCancelled()) {
								}
							}
						}
					}
				}
			} catch (final SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// The three labels show the active count and the archive-only success and failure
			// counts in parentheses.
			active.setText(getResources().getString(R.string.fragment_status_active) + " (" + activeCount + ")");
			fail.setText(getResources().getString(R.string.fragment_status_fail) + " (" + failArchCount + ")");
			succ.setText(getResources().getString(R.string.fragment_status_success) + " (" + succArchCount + ")");
			numDaysOfUse.setText(daysCount + " " + CreateDateEndingsAssistant.getDaysForStatus(getActivity(), daysCount));

			// A chart that has no data hides both its container and its heading. Otherwise both
			// are made visible, since an earlier refresh may have hidden them.
			if (!createCategoryChart(series)) {
				categoryChart.removeAllViewsInLayout();
				categoryChart.setVisibility(View.GONE);
				getView().findViewById(R.id.fr_status_txt_graphics).setVisibility(View.GONE);
			} else {
				categoryChart.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.fr_status_txt_graphics).setVisibility(View.VISIBLE);
			}

			// The all-habits chart uses the totals that include prefs counts, plus the deleted
			// count read from prefs here on the UI thread.
			if (!createChartAllHabits(succCount, failCount, spManager.getDeletedHabitsCount())) {
				allChart.removeAllViewsInLayout();
				allChart.setVisibility(View.GONE);
				getView().findViewById(R.id.fr_status_txt_hab_count).setVisibility(View.GONE);
			} else {
				allChart.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.fr_status_txt_hab_count).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Takes the last row of the unordered query for the given target goal and maps SUCCESSFULLY to
	 * the green drawable and any other status to red. It expects at least one row for that target.
	 */
	private int getImage(final int target) throws SQLException {
		final Dao<Current, Integer> cDao = helper.getCurrentDao();
		final QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();
		cBuilder.where().eq("target_goal", target);
		final PreparedQuery<Current> cPreparedQuery = cBuilder.prepare();
		final List<Current> list = cDao.query(cPreparedQuery);
		if (list.get(list.size() - 1).getStatus() == Current.Status.SUCCESSFULLY) {
			return R.drawable.green;
		} else {
			return R.drawable.red;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret = false;
		// The home button toggles the sliding menu and consumes the event. Other items go to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			((AbsBaseActivity) getActivity()).toggleSlidingMenuIfAvailable();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private String getTestStatus(final Test.TestType testType) {
		final StringBuilder builder = new StringBuilder(testType.stringName());
		builder.append(": ").append(spManager.getLastTestDate(testType));
		return builder.toString();
	}

	/**
	 * Returns the smallest minimum Y across all series. The dataset must hold at least one series,
	 * because index 0 is read without a check.
	 */
	private double getMinY(final XYMultipleSeriesDataset series) {
		double min = series.getSeriesAt(0).getMinY();
		for (int i = 1; i < series.getSeries().length; i++) {
			if (min > series.getSeriesAt(i).getMinY()) {
				min = series.getSeriesAt(i).getMinY();
			}
		}

		return min;
	}

	/**
	 * Returns the largest of the series' minimum Y values plus one, starting from series 0.
	 */
	private double getMaxY(final XYMultipleSeriesDataset series) {
		double max = series.getSeriesAt(0).getMinY();
		for (int i = 1; i < series.getSeries().length; i++) {
			if (max < series.getSeriesAt(i).getMinY()) {
				max = series.getSeriesAt(i).getMinY();
			}
		}

		return max + 1;
	}

	private boolean createCategoryChart(final CategorySeries series) {
		boolean shown = false;
		// An empty series leaves the previous chart view and renderer untouched and returns false
		// so the caller hides the section.
		if (series.getItemCount() != 0) {
			shown = true;
			categoryRenderer = new DefaultRenderer();
			categoryRenderer.setStartAngle(180);
			categoryRenderer.setDisplayValues(false);
			categoryRenderer.setInScroll(true);

			categoryRenderer.setAntialiasing(true);
			categoryRenderer.setFitLegend(true);
			categoryRenderer.setZoomEnabled(false);
			categoryRenderer.setShowLabels(false);
			categoryRenderer.setPanEnabled(false);
			categoryRenderer.setLegendTextSize(getResources().getDimension(R.dimen.text_size_chart_legend));
			final TypedArray colors = getResources().obtainTypedArray(R.array.chart_colors);

			for (int i = 0; i < series.getItemCount(); i++) {
				final SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
				// The color index wraps once past the end of the color array. With 8 colors, slice
				// 9 uses index 1.
				renderer.setColor(getResources().getColor(colors.getResourceId(i >= colors.length() ? i - colors.length() : i, 0)));
				categoryRenderer.addSeriesRenderer(renderer);
			}

			// The TypedArray is recycled only after all colors are read, because it cannot be used
			// after recycle.
			colors.recycle();

			categoryChartView = ChartFactory.getPieChartView(getActivity(), series, categoryRenderer);
			categoryRenderer.setClickEnabled(true);
			// The first slice starts highlighted. The click listener then moves the highlight to
			// whichever slice was tapped.
			categoryRenderer.getSeriesRendererAt(0).setHighlighted(true);
			categoryChartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final SeriesSelection seriesSelection = categoryChartView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						for (int i = 0; i < series.getItemCount(); i++) {
							// Every renderer is reset so only the tapped slice stays highlighted,
							// matched by the point index of the selection.
							categoryRenderer.getSeriesRendererAt(i).setHighlighted(i == seriesSelection.getPointIndex());
						}
						categoryChartView.repaint();
					}
				}
			});

			// Removes the loading view or the previous chart before the new chart is added.
			categoryChart.removeAllViews();
			categoryChartView.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			categoryChart.addView(categoryChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return shown;
	}

	private boolean createChartAllHabits(final int succ, final int fail, final int del) {
		boolean shown = false;

		// The percentage is truncated, not rounded. For example, 4 successes and 2 failures give
		// 66.67, shown as "66%". When both are 0, the float division yields NaN and the int cast
		// shows "0%".
		succPercent.setText((int) ((float) succ / (float) (succ + fail) * 100) + "%");

		// The chart is drawn if any of the three counts is nonzero. Zero counts get no slice, so
		// the series can have one to three entries.
		if (!(fail == 0 && succ == 0 && del == 0)) {
			shown = true;
			final String[] labels = getResources().getStringArray(R.array.chart_habits);
			final CategorySeries currSeries = new CategorySeries("");
			if (succ != 0) {
				currSeries.add(labels[0] + " (" + succ + ")", succ);
			}

			if (fail != 0) {
				currSeries.add(labels[1] + " (" + fail + ")", fail);
			}

			if (del != 0) {
				currSeries.add(labels[2] + " (" + del + ")", del);
			}

			mAllRenderer = new DefaultRenderer();
			mAllRenderer.setStartAngle(180);
			mAllRenderer.setDisplayValues(false);
			mAllRenderer.setInScroll(true);
			mAllRenderer.setZoomEnabled(true);
			mAllRenderer.setAntialiasing(true);
			mAllRenderer.setFitLegend(true);
			mAllRenderer.setShowLabels(false);
			mAllRenderer.setPanEnabled(false);
			mAllRenderer.setLegendTextSize(getResources().getDimension(R.dimen.text_size_chart_legend));

			SimpleSeriesRenderer renderer = null;
			for (int i = 0; i < currSeries.getItemCount(); i++) {
				// Each slice's color is chosen by matching its label text, built the same way as
				// at insertion. This keeps renderers in series order: green for success, red for
				// failure, gray for deleted.
				if (currSeries.getCategory(i).equals(labels[0] + " (" + succ + ")")) {
					renderer = new SimpleSeriesRenderer();
					renderer.setColor(getResources().getColor(R.color.status_green));
				}
				if (currSeries.getCategory(i).equals(labels[1] + " (" + fail + ")")) {
					renderer = new SimpleSeriesRenderer();
					renderer.setColor(getResources().getColor(R.color.status_red));
				}
				if (currSeries.getCategory(i).equals(labels[2] + " (" + del + ")")) {
					renderer = new SimpleSeriesRenderer();
					renderer.setColor(getResources().getColor(R.color.status_gray));
				}
				mAllRenderer.addSeriesRenderer(renderer);
			}

			mAllChartView = ChartFactory.getPieChartView(getActivity(), currSeries, mAllRenderer);
			mAllRenderer.setClickEnabled(true);
			mAllRenderer.getSeriesRendererAt(0).setHighlighted(true);
			mAllChartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final SeriesSelection seriesSelection = mAllChartView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						for (int i = 0; i < currSeries.getItemCount(); i++) {
							mAllRenderer.getSeriesRendererAt(i).setHighlighted(i == seriesSelection.getPointIndex());
						}
						mAllChartView.repaint();
					}
				}
			});

			allChart.removeAllViews();
			mAllChartView.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			// The chart view is added with RelativeLayout params even though allChart is a
			// LinearLayout.
			allChart.addView(mAllChartView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		return shown;
	}

	/**
	 * Merges three per-category tallies keyed by category name: archived habits, current goals,
	 * and the counts stored in prefs. For example, a category with 2 archived, 1 current and 3 in
	 * prefs becomes the slice "Sport (6)".
	 */
	private CategorySeries getDataForCategoryChart(final List<DisplayCurrent> currentList) throws SQLException {
		final Dao<Category, String> cDao = helper.getCategoryDao();

		final Dao<Goal, Integer> gDao = helper.getGoalDao();
		Integer[] archivedHabits = new Integer[]{};
		// toArray fills a new array of the list's size, because the empty array passed in is too
		// small.
		archivedHabits = ExpandableListHelper.getArchiveHabitsId(helper).toArray(archivedHabits);

		final HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (final Integer id : archivedHabits) {
			final Goal goal = gDao.queryForFirst(gDao.queryBuilder().where().eq("id", id).prepare());
			// Goal and category are refreshed so the category name is loaded before it is used as
			// the map key.
			gDao.refresh(goal);
			cDao.refresh(goal.getCategory());
			final String name = goal.getCategory().getName();
			if (map.get(name) != null) {
				final int count = map.get(name);
				map.put(name, count + 1);
			} else {
				map.put(name, 1);
			}
		}

		String name;

		for (final DisplayCurrent curr : currentList) {
			name = curr.getCategory();
			if (map.get(name) != null) {
				final int count = map.get(name);
				map.put(name, count + 1);
			} else {
				map.put(name, 1);
			}
		}

		int categoryCount;
		// Iterating the DAO walks every stored category. Only categories with a nonzero prefs
		// count are added or merged.
		for (final Category category : cDao) {
			categoryCount = spManager.getCategoryCount(category.getName());
			if (categoryCount != 0) {
				if (map.get(category.getName()) != null) {
					final int count = map.get(category.getName());
					map.put(category.getName(), count + categoryCount);
				} else {
					map.put(category.getName(), categoryCount);
				}
			}
		}

		final CategorySeries series = new CategorySeries("");

		// HashMap iteration order is not defined, so the slice order and colors can differ between
		// refreshes.
		for (final Map.Entry<String, Integer> entry : map.entrySet()) {
			series.add(entry.getKey() + " (" + entry.getValue() + ")", entry.getValue());
		}

		return series;
	}

	protected abstract Intent getArchiveIntent();
}
