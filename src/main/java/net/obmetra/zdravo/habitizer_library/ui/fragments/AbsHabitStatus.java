/*
 * Shows the status screen for one tracked habit target. It fills views with the goal's category,
 * texts, week scheme, missed-day allowance, begin and elapsed dates, a grid of weekly results and
 * a pie chart of checked against unchecked marks. It also lets the user turn the reminder on or
 * off and pick its time. onCreateView reloads the target through ORMLite DAOs, binds the views and
 * builds the reminder controls; refresh() then fills every view from the database and can run
 * again later, for example after a restart. The options menu offers stop, restart, share and
 * delete, and picks its layout from the termination text. Subclasses supply the actions object,
 * the service class and the listeners, and can gate premium features through
 * blockedAccessToPremium().
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.CreateDateEndingsAssistant;
import net.obmetra.zdravo.habitizer_library.utils.ExpandableListHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.MotivatorHelper;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.view.MotivatorsViewFactory;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Abstract fragment: the target must be set through setTarget before the view is created,
 * otherwise no views are bound and refresh() cannot be used.
 */
public abstract class AbsHabitStatus extends SherlockFragment {

    protected static final String TAG = "HabitStatusFragment";

    protected TextView category;
    protected TextView brief;
    protected TextView scheme;
    protected TextView complete;
    protected TextView beginDate;
    protected TextView elapsedTime;
    protected TextView posTermination;
    protected TextView posTerminationTxt;
    protected TextView numOfMissedDays;

    protected TableLayout grid;
    protected GraphicalView mChartView;
    protected LinearLayout chart;
    protected LinearLayout dayToogles;
    protected LinearLayout setNotifications;
    protected Button pickNotificationTime;
    protected ImageView promoIcon;

    protected AbsDatabaseHelper helper;
    protected HabitNotificationManager hnManager;
    /**
     * Seven reminder-day flags, slot 0 for Sunday and slots 1 to 6 for Monday to Saturday,
     * matching the button order built in createTimePickerUI.
     */
    protected boolean[] notificationDays;
    protected SharedPrefsManager spManager;

    protected TargetGoal target;
    /**
     * Application context, kept for the notification deletion in the checkbox listener.
     */
    protected Context context;

    /**
     * Set in onPrepareOptionsMenu: false when the newest finished mark of the target is a failure.
     */
    protected boolean withShare = true;
    /**
     * Pie data and renderer; both are rebuilt in refresh() when there is something to draw.
     */
    protected CategorySeries mSeries = new CategorySeries("");
    protected DefaultRenderer mRenderer = new DefaultRenderer();

    protected LinearLayout motivatorHolder;
    protected TextView motivatorTitle;
    protected HabitsActions habitsActions;

    /**
     * Builds text such as the week count, the word for weeks chosen for that count, and the
     * consecutive word when the goal needs consecutive weeks, each part separated by a space.
     */
    public static String getScheme(Context context, Goal goal) {
        StringBuffer buf = new StringBuffer();
        Resources res = context.getResources();
        buf.append(goal.getNumOfWeeks());
        buf.append(" " + CreateDateEndingsAssistant.getWeeks(context, goal.getNumOfWeeks()));
        if (goal.isConsecutiveWeeks()) {
            buf.append(" " + res.getString(R.string.consecutive));
        }
        return buf.toString();
    }

    protected void createTimePickerUI(View v) {
        DateFormatSymbols symb = new DateFormatSymbols();
        String[] shortWeekDays = symb.getShortWeekdays();
        // getShortWeekdays() leaves index 0 empty and stores Sunday to Saturday at indexes 1 to 7,
        // so the loop starts at 1 and button i reads flag i - 1.
        for (int i = 1; i < shortWeekDays.length; i++) {
            ViewGroup viewGroup = (ViewGroup) View.inflate(getActivity(), R.layout.day_button, null);
            ToggleButton btn = (ToggleButton) viewGroup.findViewById(R.id.day_toggle_item);
            btn.setText(shortWeekDays[i].toUpperCase());
            btn.setTextOn(shortWeekDays[i].toUpperCase());
            btn.setTextOff(shortWeekDays[i].toUpperCase());
            btn.setChecked(notificationDays[i - 1]);
            viewGroup.setClickable(false);
            // Zero width with weight 1 makes the seven day buttons share the row width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            dayToogles.addView(viewGroup, params);
        }
        pickNotificationTime = (Button) v.findViewById(R.id.pick_time_btn);
        final CheckBox hasNotification = (CheckBox) v.findViewById(R.id.notification_switcher);

        // The checkbox mirrors the saved reminder flag, is locked for archived goals, and the time
        // button works only while reminders are on.
        boolean hasNotify = target.isHasNotification();
        hasNotification.setChecked(hasNotify);
        hasNotification.setEnabled(!target.getGoal().isArchived());
        pickNotificationTime.setEnabled(hasNotify);

        CompoundButton.OnCheckedChangeListener cmpndListener;
        // Both listeners are chosen once, when the UI is built; a later change of
        // blockedAccessToPremium() has no effect until the view is created again.
        if (!blockedAccessToPremium())
            cmpndListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning off removes the notification; turning on flags the target, creates a
                    // notification record and schedules it, passing whether today is already
                    // checked. In both cases the target is saved afterwards.
                    if (!isChecked) {
                        target.deleteNotification(helper, context);
                    } else {
                        target.setHasNotification(true);

                        hnManager.createNotification(
                                hnManager.createNotificationRecord(target, helper),
                                FragmentsFillToolKit.isHabitCheckedToday(helper, target),
                                helper);
                    }

                    pickNotificationTime.setEnabled(isChecked);
                    helper.updateTargetGoal(target);

                }
            };
        else
            cmpndListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Unchecking here calls this listener again with false; setting false once
                    // more changes nothing, so it does not loop.
                    buttonView.setChecked(false);
                    pickNotificationTime.setEnabled(true);
                    PromotionsHelper.showAdvertisement(getActivity());
                }
            };

        hasNotification.setOnCheckedChangeListener(cmpndListener);

        Calendar calendar = Calendar.getInstance();
        // The stored time has the form hour, colon and two-digit minute, for example "7:05",
        // giving hour 7 and minute 5. Without a stored time the calendar keeps the current time,
        // so the button shows now.
        if ((target.getNotificationTime() != null) && !target.getNotificationTime().isEmpty()) {
            String[] time = target.getNotificationTime().split(":");
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        }
        // The label follows the device's 24-hour setting, for example "19:05" in one mode and
        // "7:05" with the locale's PM marker in the other.
        if (DateFormat.is24HourFormat(getActivity()))
            pickNotificationTime.setText(new SimpleDateFormat("H:mm").format(calendar.getTime()));
        else
            pickNotificationTime.setText(new SimpleDateFormat("h:mm a").format(calendar.getTime()));

        View.OnClickListener timepressListener;

        if (!blockedAccessToPremium())
            timepressListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            spManager.clearPreferencesFor(target.getGoal().getText());

                            // Minutes below 10 get a leading zero, so 7 and 5 become "7:05", which
                            // the split-and-parse above reads back.
                            target.setNotificationTime(new StringBuilder().append(hourOfDay).append(":")
                                    .append(minute < 10 ? "0" + minute : minute).toString());

                            // The new time is saved before the notification record is fetched
                            // through the helper and rescheduled.
                            helper.updateTargetGoal(target);

                            hnManager.createNotification(helper.getHabitNotification(target),
                                    FragmentsFillToolKit.isHabitCheckedToday(helper, target), helper);

                            if (DateFormat.is24HourFormat(getActivity()))
                                pickNotificationTime.setText(new SimpleDateFormat("H:mm").format(calendar
                                        .getTime()));
                            else
                                pickNotificationTime.setText(new SimpleDateFormat("h:mm a").format(calendar
                                        .getTime()));
                        }
                    };

                    // The dialog opens at the saved reminder time, or at the current time when
                    // none is saved.
                    Calendar calendar = Calendar.getInstance();
                    if ((target.getNotificationTime() != null) && !target.getNotificationTime().isEmpty()) {
                        String[] time = target.getNotificationTime().split(":");
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    }

                    TimePickerDialog dialog = new TimePickerDialog(getActivity(), listener,
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                            DateFormat.is24HourFormat(getActivity()));

                    dialog.show();
                }
            };
        else
            timepressListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromotionsHelper.showAdvertisement(getActivity());
                }
            };
        pickNotificationTime.setOnClickListener(timepressListener);
    }

    /**
     * Returns false here, so all reminder controls work; subclasses can override it to show the
     * promo icon and replace both listeners with ones that show an advertisement.
     */
    protected boolean blockedAccessToPremium() {

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained instance keeps target, helper and managers across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        helper = getHelper();
        hnManager = HabitNotificationManager.getInstance(getActivity());
        spManager = SharedPrefsManager.getInstance(getActivity());
        context = getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.fragment_habit_status, null);

        // Views are bound only when a target exists; refresh() uses these fields and cannot run
        // otherwise.
        if (target != null) {
            try {
                Dao<TargetGoal, Integer> tDao = helper.getTargetGoalDao();
                Dao<Goal, Integer> gDao = helper.getGoalDao();
                Dao<Category, String> cDao = helper.getCategoryDao();
                // Refresh reloads the target, its goal, the goal's category and the list of marks
                // from the database, so the texts shown below are current. A failure is only
                // printed and the screen goes on with the loaded objects.
                tDao.refresh(target);
                gDao.refresh(target.getGoal());
                cDao.refresh(target.getGoal().getCategory());
                target.getCurrentList().refreshCollection();

            } catch (SQLException e) {
                e.printStackTrace();
            }

            category = (TextView) v.findViewById(R.id.habit_status_category);
            brief = (TextView) v.findViewById(R.id.habit_status_brief);
            complete = (TextView) v.findViewById(R.id.habit_status_complete);
            scheme = (TextView) v.findViewById(R.id.habit_status_scheme);
            beginDate = (TextView) v.findViewById(R.id.habit_status_begin_date);
            elapsedTime = (TextView) v.findViewById(R.id.habit_status_elapsed_time);
            posTermination = (TextView) v.findViewById(R.id.habit_status_possible_termination);
            numOfMissedDays = (TextView) v.findViewById(R.id.habit_status_num_of_missed_days);
            posTerminationTxt = (TextView) v.findViewById(R.id.habit_status_possible_termination_txt);
            dayToogles = (LinearLayout) v.findViewById(R.id.select_day_layout);
            setNotifications = (LinearLayout) v.findViewById(R.id.value);
            promoIcon = (ImageView) v.findViewById(R.id.pro_mark);
            motivatorHolder = (LinearLayout) v.findViewById(R.id.current_motivator);
            motivatorTitle = (TextView) v.findViewById(R.id.motivator_title);
            if (blockedAccessToPremium())
                promoIcon.setVisibility(View.VISIBLE);

            grid = (TableLayout) v.findViewById(R.id.habit_status_grid_view);
            chart = (LinearLayout) v.findViewById(R.id.chart);
            // inflateDays must run before createTimePickerUI, because the day buttons read
            // notificationDays while they are created.
            inflateDays();
            createTimePickerUI(v);
            // A motivator view is added, made unclickable and given a visible title only when the
            // goal has a motivator.
            Motivator m = helper.getMotivator(target.getGoal());
            if (m != null) {
                MotivatorsViewFactory mViewsFactory = MotivatorsViewFactory.newInstance(getActivity(), null);
                View mView = mViewsFactory.createView(m.getType(), false);
                mViewsFactory.setData(mView, m);
                mView.findViewById(R.id.root_view).setClickable(false);
                mView.findViewById(R.id.motivator_friends_preview);
                motivatorHolder.addView(mView);
                motivatorTitle.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    /**
     * Fills notificationDays from the target's comma-separated day numbers. With no days on either
     * the target or the goal, every day is on. Otherwise, for example, "1,3,7" turns on slots 1, 3
     * and 0, since 7 is Sunday. Entries that are not numbers are skipped, so an empty target
     * string with days only on the goal leaves all slots off. Numbers must be 0 to 7 to fit the
     * seven slots.
     */
    private void inflateDays() {
        if ((target.getDays().isEmpty()) && target.getGoal().getDays().isEmpty())
            notificationDays = new boolean[]{true, true, true, true, true, true, true};
        else {
            notificationDays = new boolean[]{false, false, false, false, false, false, false};
            String[] days = target.getDays().split(",");
            for (int i = 0; i < days.length; i++) {
                try {
                    int j = Integer.parseInt(days[i]);
                    // day 7 (Sunday) goes into the first slot
                    if (j == 7)
                        notificationDays[0] = true;
                    else
                        notificationDays[j] = true;
                } catch (NumberFormatException e) {
                    continue;
                }

            }
        }
    }

    /**
     * Reloads the target, goal, category and motivator, then fills every view bound in
     * onCreateView: texts, day toggles, termination and elapsed time, begin date, weekly grid and
     * pie chart. A database error in one step is printed and the remaining steps still run.
     */
    public void refresh() {
        try {
            helper.getTargetGoalDao().refresh(target);
            helper.getGoalDao().refresh(target.getGoal());
            helper.getCategoryDao().refresh(target.getGoal().getCategory());
            helper.getMotivatorDao().refresh(target.getGoal().getMotivator());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        category.setText(target.getGoal().getCategory().getName());
        // The icon on the left of the category name is picked from the category key.
        category.setCompoundDrawablesWithIntrinsicBounds(
                getActivity().getResources().getDrawable(
                        ExpandableListHelper.getImageByCategory(target.getGoal().getCategory().getKey(), getActivity())
                ), null, null, null);
        category.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding5));
        brief.setText(target.getGoal().getText());
        complete.setText(target.getGoal().getFullText());
        scheme.setText(getScheme(getActivity(), target.getGoal()));
        // Missed-day allowances 0, 1 and 2 show fixed difficulty texts; any other count shows the
        // number and a day word chosen for it, for example "4 " and the word for four days.
        switch (target.getGoal().getNumOfMissedDays()) {
            case 0:
                numOfMissedDays.setText(R.string.fragment_new_rem_num_of_missed_hard);
                break;
            case 1:
                numOfMissedDays.setText(R.string.fragment_new_rem_num_of_missed_medium);
                break;
            case 2:
                numOfMissedDays.setText(R.string.fragment_new_rem_num_of_missed_easy);
                break;
            default:
                numOfMissedDays.setText(target.getGoal().getNumOfMissedDays() + " "
                        + CreateDateEndingsAssistant.getDays(getActivity(), target.getGoal().getNumOfMissedDays()));
                break;
        }
        // Days are parsed again because the target was just reloaded, then copied onto the toggles
        // built earlier.
        inflateDays();

        // Each child is the root inflated from day_button, expected to be a FrameLayout holding
        // the toggle at index 0. Child i matches flag i, with Sunday first.
        for (int i = 0; i < dayToogles.getChildCount(); i++) {

            ((ToggleButton) ((FrameLayout) dayToogles.getChildAt(i)).getChildAt(0))
                    .setChecked(notificationDays[i]);
        }

        try {
            posTermination.setText(FragmentsFillToolKit.getPossibleTermination(target, helper,
                    getActivity()));
            // isFinished reads posTermination, so the termination text must be set first, as on
            // the line above.
            if (isFinished()) {
                posTerminationTxt.setText(getResources().getString(R.string.habit_status_subtitle)
                        + ":");
            } else {
                posTerminationTxt.setText(R.string.fragment_habit_status_possible_termination);
            }
            elapsedTime.setText(FragmentsFillToolKit.getElapsedTime(target, helper,
                    getActivity(), false));
            // Invalidating the menu makes onCreateOptionsMenu pick the finished or active menu
            // again.
            getSherlockActivity().supportInvalidateOptionsMenu();
            beginDate.setText(getBeginDate(target));

            // The number of comma-separated entries in days sets how many checks a week needs; no
            // days at all means every day.
            int daysCount = TextUtils.isEmpty(target.getDays()) ? 7 : target.getDays().split(",").length;
            // Marks are grouped into weeks, each week gets its start date, and the marks become
            // status lists; the three lists are read by the same index in getRows.
            List<List<Current>> curList = FragmentsFillToolKit.getWeeks(target, helper, true);
            List<Date> dates = FragmentsFillToolKit.getWeekBeginsDate(curList);
            List<List<Current.Status>> list = FragmentsFillToolKit.convertToStatusWeeks(curList);
            List<TableRow> rows = getRows(getActivity(), list, dates, daysCount);
            // Old rows are removed first, so a repeated refresh does not stack duplicate rows.
            grid.removeAllViews();
            for (TableRow tableRow : rows) {
                grid.addView(tableRow);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        mChartView = null;

        try {
            // On a database error mSeries keeps its previous value, which at first is an empty
            // series.
            mSeries = getCurrentSeries();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Only a series with at least one slice is drawn; otherwise the chart and its caption are
        // hidden.
        if (mSeries.getItemCount() != 0) {
            mRenderer = new DefaultRenderer();
            mRenderer.setStartAngle(180);
            mRenderer.setDisplayValues(false);
            mRenderer.setInScroll(true);
            mRenderer.setAntialiasing(true);
            mRenderer.setFitLegend(true);
            mRenderer.setShowLabels(false);
            mRenderer.setPanEnabled(false);
            mRenderer.setLegendTextSize(getResources().getDimension(R.dimen.text_size_small));

            String[] labels = getResources().getStringArray(R.array.chart_labels);

            SimpleSeriesRenderer renderer = null;

            // Each slice's color is found by rebuilding its label the way getCurrentSeries does,
            // for example 5 checked marks give labels[0] + " (5)" and green, while the unchecked
            // label gives red. One renderer is added per slice, so renderer i belongs to slice i.
            for (int i = 0; i < mSeries.getItemCount(); i++) {

                if (mSeries.getCategory(i).equals(labels[0] + " (" + (int) mSeries.getValue(i) + ")")) {

                    renderer = new SimpleSeriesRenderer();
                    renderer.setColor(getResources().getColor(R.color.status_green));

                }

                if (mSeries.getCategory(i).equals(labels[1] + " (" + (int) mSeries.getValue(i) + ")")) {

                    renderer = new SimpleSeriesRenderer();
                    renderer.setColor(getResources().getColor(R.color.status_red));
                }

                mRenderer.addSeriesRenderer(renderer);

            }

            mChartView = ChartFactory.getPieChartView(getActivity(), mSeries, mRenderer);

            mRenderer.setClickEnabled(true);
            // The first slice starts highlighted.
            mRenderer.getSeriesRendererAt(0).setHighlighted(true);

            mChartView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap highlights only the tapped slice and turns the highlight off on the
                    // others, then redraws.
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection != null) {
                        for (int i = 0; i < mSeries.getItemCount(); i++) {
                            mRenderer.getSeriesRendererAt(i).setHighlighted(
                                    i == seriesSelection.getPointIndex());
                        }
                        mChartView.repaint();
                    }
                }
            });

            chart.removeAllViews();
            chart.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            chart.setVisibility(View.GONE);
            getView().findViewById(R.id.habit_status_chart_text).setVisibility(View.GONE);
        }
    }

    /**
     * True when the termination text equals either of the two final texts, failed or success; it
     * depends on refresh() having set that text.
     */
    protected boolean isFinished() {
        return posTermination.getText().equals(
                getResources().getString(R.string.fragment_habit_status_termination_failed))
                || posTermination.getText().equals(
                getResources().getString(R.string.fragment_habit_status_termination_success));
    }

    /**
     * Counts CHECKED and UNCHECKED marks of the target whose id is above that of the start or
     * restart row taken from the query, and returns up to two slices labelled with their counts.
     * For example 5 checked and 0 unchecked give the single slice labels[0] + " (5)" with value 5.
     * At least one start or restart row must exist for the target.
     */
    private CategorySeries getCurrentSeries() throws SQLException {
        CategorySeries result = new CategorySeries("");
        Dao<Current, Integer> cDao = helper.getCurrentDao();

        QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();
        Where<Current, Integer> cWhere = cBuilder.where();
        cWhere.eq("target_goal", target);
        // or(2) joins the two status tests and and(2) joins that group with the target test:
        // target AND (STARTED OR RESTART).
        cWhere.eq("status", Current.Status.STARTED).eq("status", Current.Status.RESTART).or(2)
                .and(2);

        PreparedQuery<Current> cPrep = cBuilder.prepare();
        List<Current> currents = cDao.query(cPrep);
        // The last row of the result is used as the start of the current run.
        Current current = currents.get(currents.size() - 1);

        cBuilder.clear();
        cWhere = cBuilder.where();
        cWhere.eq("target_goal", target);
        // and(3) requires all three clauses: this target, CHECKED status, and an id after the
        // start row.
        cWhere.eq("status", Current.Status.CHECKED).gt("id", current.getId()).and(3);
        cPrep = cBuilder.prepare();

        int checked = cDao.query(cPrep).size();

        cBuilder.clear();
        cWhere = cBuilder.where();
        cWhere.eq("target_goal", target);
        cWhere.eq("status", Current.Status.UNCHECKED).gt("id", current.getId()).and(3);
        cPrep = cBuilder.prepare();

        int unchecked = cDao.query(cPrep).size();

        String[] labels = getResources().getStringArray(R.array.chart_labels);
        // Zero counts are left out, so the series can hold zero, one or two slices.
        if (checked != 0) {
            result.add(labels[0] + " (" + checked + ")", checked);
        }
        if (unchecked != 0) {
            result.add(labels[1] + " (" + unchecked + ")", unchecked);
        }
        return result;
    }

    /**
     * Looks up the newest FAILS or SUCCESSFULLY mark of the target, ordered by id descending and
     * limited to one, and sets withShare to false only when that mark is a failure. No such mark
     * leaves withShare true.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            Dao<Current, Integer> cDao = helper.getCurrentDao();
            QueryBuilder<Current, Integer> todayB = cDao.queryBuilder();
            Where<Current, Integer> todayW = todayB.where();
            // The condition is target AND (FAILS OR SUCCESSFULLY).
            todayW.eq("status", Current.Status.FAILS).eq("status", Current.Status.SUCCESSFULLY).or(2).eq("target_goal", target).and(2);
            todayB.orderBy("id", false);
            todayB.limit(1L);
            PreparedQuery<Current> todayPrep = todayB.prepare();
            Current max = cDao.queryForFirst(todayPrep);
            if ((max != null) && (max.getStatus() == Current.Status.FAILS)) {
                withShare = false;
            } else {
                withShare = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the database helper from the hosting activity once and caches it; the host must be
     * an AbsBaseActivity.
     */
    private AbsDatabaseHelper getHelper() {
        if (helper == null) {
            helper = ((AbsBaseActivity) getActivity()).getDatabaseHelper();
        }
        return helper;
    }

    /**
     * Clears the menu, then inflates the finished menu when the termination text is one of the two
     * final texts and the active menu otherwise; on a database error the menu stays empty.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        String termination;
        try {
            termination = FragmentsFillToolKit.getPossibleTermination(target, getHelper(), getActivity());
            if (termination.equals(getResources().getString(R.string.fragment_habit_status_termination_failed)) ||
                    termination.equals(getResources().getString(R.string.fragment_habit_status_termination_success))) {
                inflater.inflate(R.menu.habit_status_finished, menu);
            } else {
                inflater.inflate(R.menu.habit_status, menu);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fragment tagged "dialog", if present, is removed in its own committed transaction
        // before the chosen action runs.
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        SherlockFragment f = (SherlockFragment) getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (f != null) {
            trans.remove(f);
            trans.commit();
        }
        DisplayCurrent current;
        try {
            // The item is built before dispatch; if building it fails, no action runs and false is
            // returned.
            current = getDisplayCurrent();

            int id = item.getItemId();
            if (id == R.id.habit_status_action_stop) {
                habitsActions.stop((AbsBaseActivity) getActivity(), current);
                return true;
            } else if (id == R.id.habit_status_action_restart) {
                restartAction();
                return true;
            } else if (id == R.id.habit_status_action_share) {
                habitsActions.share((AbsBaseActivity) getActivity(), current);
                return true;
            } else if (id == R.id.habit_status_action_delete ||
                    id == R.id.habit_status_action_delete_archived) {
                // Both delete items, the active one and the archived one, share the same action.
                habitsActions.delete((AbsBaseActivity) getActivity(), current);
                return true;
            } else if (id == android.R.id.home) {

                ((AbsBaseActivity) getActivity()).getSlidingMenu().toggle();

                return true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks for confirmation; on OK it marks the target restarted, updates the active-habits
     * preference, then calls refresh() so begin date, grid and chart are read again. refresh()
     * runs even when marking fails.
     */
    protected void restartAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.dialog_restart_habit_title);
        builder.setMessage(R.string.dialog_restart_habit_text);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    FragmentsFillToolKit.setStatus(getActivity(), target.getId(),
                            Current.Status.RESTART, helper);
                    spManager.updateActiveHabits(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                refresh();
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Refreshes the goal so the text is current and packs only the goal text and target id for the
     * actions object.
     */
    protected DisplayCurrent getDisplayCurrent() throws SQLException {
        Dao<Goal, Integer> gDao = helper.getGoalDao();
        DisplayCurrent result = new DisplayCurrent();

        gDao.refresh(target.getGoal());
        result.setGoal(target.getGoal().getText());
        result.setIdTargetGoal(target.getId());

        return result;
    }

    /**
     * Lays out one status view per week, starting a new row after each status_widget_count views.
     * For example, 7 weeks with 3 per row give rows of 3, 3 and 1; the last row is added only if
     * it holds something. list must have at least as many entries as dates.
     */
    public List<TableRow> getRows(Context context, List<List<Current.Status>> list,
                                  List<Date> dates, int daysCount) {
        int countWidgetInRow = getResources().getInteger(R.integer.status_widget_count);
        int widgetCount = dates.size();
        int count = 0;
        List<TableRow> result = new ArrayList<TableRow>();
        TableRow row = new TableRow(getActivity());
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(param);
        for (int i = 0; i < widgetCount; i++) {
            View v = FragmentsFillToolKit.createStatusWithParams(context, list.get(i),
                    dates.get(i), target.getGoal().getCategory().getKey(), target.getGoal()
                    .getNumOfMissedDays(), true, false, daysCount);
            v.setPadding(10, 10, 10, 10);
            row.addView(v);
            count++;
            if (count == countWidgetInRow) {

                count = 0;
                result.add(row);
                row = new TableRow(getActivity());
                row.setLayoutParams(param);
            }
        }
        if (count != 0) {
            result.add(row);
        }
        return result;
    }

    /**
     * Formats the date of the last start or restart row as a two-digit day, full month name, year
     * and weekday name in the default locale. At least one such row must exist for the target.
     */
    private String getBeginDate(TargetGoal target) throws SQLException {
        StringBuffer buf = new StringBuffer();
        Dao<Current, Integer> cDao = helper.getCurrentDao();
        QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();
        Where<Current, Integer> cWhere = cBuilder.groupBy("id").where();
        cWhere.eq("status", Current.Status.RESTART).eq("status", Current.Status.STARTED)
                .or(2).eq("target_goal", target).and(2);
        PreparedQuery<Current> cPrep = cBuilder.prepare();
        List<Current> list = cDao.query(cPrep);

        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy, EEEE", Locale.getDefault());
        Date date = list.get(list.size() - 1).getDate();
        buf.append(format.format(date));
        return buf.toString();
    }

    public TargetGoal getTarget() {
        return target;
    }

    /**
     * A given target becomes current and its id is saved as the last one. With null, the last
     * saved id is loaded if that row still exists, and otherwise the current target stays as it
     * was.
     */
    public void setTarget(TargetGoal target, Activity activity) throws SQLException {
        SharedPrefsManager spManager = SharedPrefsManager.getInstance(getActivity());
        if (target != null) {
            this.target = target;
            spManager.saveLastTargetId(this.target.getId());
        } else {
            helper = ((AbsBaseActivity) activity).getDatabaseHelper();
            if (helper.getTargetGoalDao().idExists(spManager.getLastTargetId())) {
                this.target = helper.getTargetGoalDao().queryForId(spManager.getLastTargetId());
            }
        }
    }

    /**
     * Subclasses supply the actions object used for stop, share and delete.
     */
    protected abstract HabitsActions getHabitsActions();

    /**
     * Sends a MANUALLY_FAIL status for the item's goal through MotivatorHelper, together with this
     * fragment and the subclass's service class, and only when the goal has a motivator.
     */
    protected void sendManuallyFailedMotivator(DisplayCurrent item) {
        Goal goal = helper.getGoalByTargetId(item.getIdTargetGoal());
        if (goal.getMotivator() != null) {
            MotivatorHelper.sendData(goal, Motivator.Status.MANUALLY_FAIL, this,
                    getServiceClass());
        }
    }

    protected abstract Class getServiceClass();

    /**
     * Subclasses supply the listeners for actions on active and on archived habits.
     */
    protected abstract OnHabitActionListener getOnActiveActionsListener();

    protected abstract OnHabitActionListener getOnArchiveActionsListener();

}
