/*
 * Turns stored habit data into display items, week groupings, check lists and share texts, and
 * applies user actions such as finishing, stopping or deleting a habit. The data is goals, their
 * target goals and dated Current status entries, all read through ORMLite DAOs obtained from an
 * AbsDatabaseHelper. The core is getWeeks, which takes a target's Currents after its last STARTED
 * or RESTART entry and cuts them into weeks, each holding as many entries as the target has days;
 * the display, check-list, elapsed-time and termination builders all rely on it. Habit days are
 * stored as comma-separated numbers 1 to 7 and become 7-element boolean arrays. The union for
 * unfinished habits is written to SharedPrefsManager and read back by getUncheckedDaysCount. The
 * dialog methods change the database only inside their positive-button callback, then update
 * listeners, notifications and the stored active days.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnMotivatorActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.model.test.Test;
import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.notifications.Notificator;
import net.obmetra.zdravo.habitizer_library.ui.widgets.StatusImageButton;

/**
 * Set of methods that help to fill habits etc fragments with data.
 */
public class FragmentsFillToolKit {

    /**
     * Length of every day array built here and the bound of every loop over them; index 0 holds
     * stored day number 1.
     */
    public static final int DAYS_IN_WEEK = 7;
    public static final String IMAGE = "image";
    public static final String TEXT = "text";

    /**
     * Chooses the text onShareHabit builds: SHARE_ACTIVE and SHARE_FINISHED each have a case,
     * while SHARE_ADD falls to the default branch, so only the subject and package line are sent.
     */
    public enum ShareStatus {SHARE_ADD, SHARE_ACTIVE, SHARE_FINISHED}

    /**
     * Refreshes active days where notification should be sent.
     * Also puts merged string into preferences (SharedPrefsManager).
     *
     * @param context active context
     */
    public static void calculateActiveDays(Context context, AbsDatabaseHelper helper) {
        // With false, getTargetGoals returns targets that have no FAILS or SUCCESSFULLY Current,
        // so only unfinished habits add days to the union.
        List<TargetGoal> tGoals = getTargetGoals(false, helper);
        boolean[] active = getMergedActiveDays(tGoals);
        StringBuilder str = new StringBuilder();

        // Turns the merged array back into 1-based day numbers: for example, indexes 0 and 2 set
        // give "1,3,".
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            if (active[i]) {
                str.append(i + 1).append(",");
            }
        }
        // Drops the trailing comma, so "1,3," becomes "1,3". When no day is active the string
        // stays empty and is stored that way.
        if (str.length() > 0 && str.substring(str.length() - 1).compareTo(",") == 0) {
            str.deleteCharAt(str.length() - 1);
        }
        // The stored string is what getUncheckedDaysCount later reads back as a boolean array
        // through getActiveNotificationDays.
        SharedPrefsManager.getInstance(context).setActiveNotificationDays(str.toString());
    }

    /**
     * @param tGoals active habits for checking
     * @return merged days when at least one habit is active. Starts from 0.
     */
    private static boolean[] getMergedActiveDays(List<TargetGoal> tGoals) {
        // Starts with every day off, so a weekday used by no target stays false in the result.
        boolean result[] = new boolean[]{false, false, false, false, false, false, false};
        for (TargetGoal target : tGoals) {
            // Merges each target's days into result: targets "1,2" and "2,5" leave indexes 0, 1
            // and 4 true.
            fillWithDays(getActiveDays(target.getDays()), result);
        }
        return result;
    }

    /**
     * Method fill second array "to" by true values in first array "from"
     *
     * @param from source array
     * @param to   where fill by true
     */
    private static void fillWithDays(boolean[] from, boolean[] to) {
        // Only sets entries and never clears them, so repeated calls build a union in "to"; both
        // arrays need at least DAYS_IN_WEEK elements.
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            if (from[i]) {
                to[i] = true;
            }
        }
    }

    /**
     * Used i.e. when suggested habit has to be added.
     *
     * @param goal          goal for which should be created targetGoal and add to currents
     * @param helper        helper with needed DAOs
     * @param notManager    notification manager for creating notification for this habit if needed
     */
    public static void createActiveHabit(Goal goal, AbsDatabaseHelper helper, HabitNotificationManager notManager) {
        // A SQLException stops the sequence after the steps already done and is only printed, not
        // rethrown to the caller.
        try {
            Dao<TargetGoal, Integer> targetGoalDao = helper.getTargetGoalDao();
            Dao<Goal, Integer> gDao = helper.getGoalDao();
            Dao<Current, Integer> currentDao = helper.getCurrentDao();

            //just in case
            goal.setArchived(false);
            // Forces the goal back to active and unarchived before the update, even if it was
            // archived earlier.
            goal.setActive(true);
            //save changes in goal
            gDao.update(goal);

            TargetGoal tGoal = new TargetGoal(goal, null);
            // The target copies its notification flag and time from the goal; the check further
            // down reads them from the target.
            tGoal.setHasNotification(goal.hasNotification());
            tGoal.setNotificationTime(goal.getNotificationTime());
            // The target is created before its Current, because the Current refers to tGoal and
            // needs the id that create assigns.
            targetGoalDao.create(tGoal);

            //create start current
            Calendar calendar = Calendar.getInstance();
            // The STARTED entry is dated today at midnight. getCurrentsAfterLastRestart uses the
            // last STARTED or RESTART entry as its anchor, so every new target needs this row.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            //add new available current
            Current current = new Current(tGoal, calendar.getTime(), Current.Status.STARTED);
            currentDao.create(current);
            //add notification
            FragmentsFillToolKit.calculateActiveDays(notManager.getContext(), helper);
            if (tGoal.isHasNotification()) {
                notManager.createNotification(notManager.createNotificationRecord(tGoal, helper), false, helper);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return minimum of last unchecked date or null if there are no active habits
     * @throws SQLException
     */
    private static Date getMinimumDateForCheck(AbsDatabaseHelper helper) throws SQLException {
        List<TargetGoal> tGoals = helper.getActiveTargets();
        // A null result means there are no active habits; getUncheckedDaysCount then reports zero.
        if (tGoals.isEmpty()) return null;
        List<Date> dates = new ArrayList<>(tGoals.size());
        for (TargetGoal target : tGoals) {
            Current lastCurrent = helper.getLastCurrentForTarget(target);
            Calendar lastCheckDate = lastCheckDateForTarget(lastCurrent, target);
            dates.add(lastCheckDate.getTime());
        }
        // The earliest next-due date across all active targets, found from each target's last
        // Current.
        return Collections.min(dates);
    }

    /**
     * @return next date on which user has to check habit
     */
    private static Calendar lastCheckDateForTarget(Current lastCurrent, TargetGoal target) {
        // Works out the next date the user must check: the last entry's date itself after STARTED
        // or RESTART, otherwise the following day, then moved forward to the next day the target
        // uses.
        Calendar lastCheckDate = DateFormatTransformer.getInstanceOfDay();
        lastCheckDate.setTime(lastCurrent.getDate());
        Current.Status lastStatus = lastCurrent.getStatus();
        if (lastStatus != Current.Status.STARTED && lastStatus != Current.Status.RESTART) {
            // Example: last CHECKED on a Monday with target days Monday and Wednesday; this moves
            // to Tuesday, and the loop below moves on to Wednesday.
            lastCheckDate.add(Calendar.DAY_OF_MONTH, 1);    //set date which should be checked
        }
        // Relies on the target having at least one day, since otherwise no weekday passes hasDay.
        while (!TargetGoal.hasDay(target, lastCheckDate.get(Calendar.DAY_OF_WEEK))) {
            lastCheckDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return lastCheckDate;
    }

    /**
     * @param context context for reading preferences
     * @return Calendar instance with hour and minute of general notification time from preferences
     *         with seconds and milliseconds equal to 0.
     */
    public static Calendar getDefaultNotificationTime(Context context) {

        SharedPrefsManager spManager = SharedPrefsManager.getInstance(context);
        // Expects an "hours:minutes" string: "21:30" gives today at 21:30:00.000. A value without
        // a colon or with non-numeric parts throws from the indexing or from parseInt.
        String[] parts = spManager.getGeneralNotificationTime().split(":");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Counts the days from the earliest due check date up to today, inclusive, that fall on one of
     * the stored active notification days. A SQLException leaves the count at zero.
     */
    public static int getUncheckedDaysCount(AbsDatabaseHelper helper, Context context) {
        int result = 0;
        try {
            SharedPrefsManager sharedPrefsManager = SharedPrefsManager.getInstance(context);
            boolean[] activeDays = sharedPrefsManager.getActiveNotificationDays();
            Date date = FragmentsFillToolKit.getMinimumDateForCheck(helper);
            if (date == null) {  //no active habits
                result = 0;
            } else {
                Calendar lastCheckedDay = DateFormatTransformer.getInstanceOfDay();
                Calendar today = DateFormatTransformer.getInstanceOfDay();
                lastCheckedDay.setTime(date);

                // Example: earliest due Monday, today Wednesday, active days include Monday and
                // Wednesday only, giving 2. If the due date is after today the loop does not run
                // and the result is 0.
                while (today.compareTo(lastCheckedDay) >= 0) {
                    // getNumOfDay converts the Calendar weekday into the stored 1-based numbering,
                    // hence the minus one when indexing activeDays.
                    int activeDayNum = TargetGoal.getNumOfDay(lastCheckedDay.get(Calendar.DAY_OF_WEEK));
                    if (activeDays[activeDayNum - 1])
                        result++;
                    lastCheckedDay.add(Calendar.DAY_OF_MONTH, 1);
                }
                Log.d("DEBUG", "unchecked days count: " + result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * @return Boolean array of 7 elements [0..6]. Only true elements are active notification days
     */
    public static boolean[] getActiveDays(String pureEnabledDays) {
        // An empty string splits into one empty token, which fails parsing and is skipped, so
        // every day stays false.
        String[] enabledDays = pureEnabledDays.split(",");
        boolean[] result = new boolean[]{false, false, false, false, false, false, false};
        for (String anEnabledDays : enabledDays) {
            try {
                int j = Integer.parseInt(anEnabledDays);
                // "2,7" sets indexes 1 and 6. A number outside 1 to 7 throws
                // ArrayIndexOutOfBoundsException, which this catch does not handle.
                result[j - 1] = true;
            } catch (NumberFormatException e) {
                //do nothing
            }
        }
        return result;
    }


    /**
     * Builds one DisplayCurrent per target with its start date, remaining term and week statuses,
     * always marked as not failed. SQLException goes to the caller.
     */
    public static List<DisplayCurrent> generateDisplayCurrent(List<TargetGoal> targetList, AbsDatabaseHelper helper) throws SQLException {
        helper.getTargetGoalDao();
        Dao<Category, String> cDao = helper.getCategoryDao();
        Dao<Current, Integer> curDao = helper.getCurrentDao();
        List<List<Current>> curList;
        List<DisplayCurrent> result = new ArrayList<>(targetList.size());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        for (TargetGoal target : targetList) {
            int idTargetGoal = target.getId();
            String goal = target.getGoal().getText();
            // Loads the category row so that its name and key fields are filled before they are
            // read.
            cDao.refresh(target.getGoal().getCategory());
            String category = target.getGoal().getCategory().getName();
            String shortCategory = target.getGoal().getCategory().getKey();
            int missedDays = target.getGoal().getNumOfMissedDays();
            int weeks = target.getGoal().getNumOfWeeks();
            boolean isConsecutive = target.getGoal().isConsecutiveWeeks();

            // Days per week is the number of comma-separated entries: "1,3,5" gives 3.
            int daysCount = target.getDays().split(",").length;
            // With restarts false, weeks closed by restarts are dropped and the list is padded
            // with empty weeks up to the goal's number of weeks.
            curList = getWeeks(target, helper, false);
            List<List<Current.Status>> statusList = convertToStatusWeeks(curList);

            int i;
            // After this loop i is the number of leading filled weeks, or curList.size() when none
            // is empty.
            for (i = 0; i < curList.size(); i++) {     //find index of first empty week
                if (curList.get(i).isEmpty()) {
                    break;
                }
            }
            Date date;
            QueryBuilder<Current, Integer> curBuilder = curDao.queryBuilder();

            // No entry in the first week, so the begin date comes from the last STARTED or restart
            // Current for this target. The where clause ORs the four status tests and ANDs that
            // group with the target test.
            if (i == 0) {       //first week
                curBuilder.where().eq("target_goal", target.getId())
                        .eq("status", Current.Status.STARTED)
                        .eq("status", Current.Status.RESTART)
                        .eq("status", Current.Status.RESTART_WEEK)
                        .eq("status", Current.Status.RESTART_CONSECUTIVE).or(4).and(2);
                PreparedQuery<Current> curPrep = curBuilder.prepare();
                List<Current> statList = curDao.query(curPrep);
                date = statList.get(statList.size() - 1).getDate();
                // Moves the start one day back: a habit started on the 10th shows the 9th.
                date.setDate(date.getDate() - 1);   //week begins on previous day of creation
            } else {
                // Otherwise the begin date is the date of the last entry in the last filled week.
                date = curList.get(i - 1).get(curList.get(i - 1).size() - 1).getDate();
            }
            curBuilder.reset();

            List<List<Current>> weeksList = getWeeks(target, helper, false);
            boolean isWeeksEmpty = weeksList.isEmpty() || weeksList.get(0).isEmpty();
            for (i = 0; i < weeksList.size(); i++) {     //find index of first empty week
                if (weeksList.get(i).size() == 0) {
                    break;
                }
            }
            int termWeeks;
            int remainingDays;
            if (isWeeksEmpty) {
                remainingDays = 0;
                termWeeks = target.getGoal().getNumOfWeeks();
            } else {
                // termWeeks counts the weeks still empty, and remainingDays counts the missing
                // days in the last filled week.
                termWeeks = target.getGoal().getNumOfWeeks() - i;
                remainingDays = daysCount - weeksList.get(i - 1).size();
            }
            // Example: 4 weeks, 3 days per week, week sizes [3,1,0,0] give i=2, termWeeks=2 and
            // remainingDays=2, so possibleTerm=8. With all four weeks full, i=4 and the term is 0.
            int possibleTerm = termWeeks * daysCount + remainingDays;
            DisplayCurrent item = new DisplayCurrent(idTargetGoal, date, possibleTerm,
                    goal, category, shortCategory, missedDays, weeks, isConsecutive, statusList, daysCount,
                    target.getDays(), getMotivatorType(target.getGoal()));

            item.setFailed(false);
            result.add(item);
        }
        return result;
    }

    /**
     * @param goal goal for which motivator type should be found
     * @return type of the motivator associated with goal or MotivatorType.NONE
     */
    private static MotivatorType getMotivatorType(Goal goal) {
        // A goal without a motivator maps to MotivatorType.NONE, so the DisplayCurrent constructor
        // never receives null here.
        Motivator m = goal.getMotivator();
        MotivatorType mType = MotivatorType.NONE;
        if (m != null) {
            mType = m.getType();
        }
        return mType;
    }

    /**
     * Records a Current with the given status, dated at midnight of date. SUCCESSFULLY or FAILS
     * also finishes the habit: its notification is removed, the goal is archived and an inactive
     * copy is created.
     */
    public static void setStatus(Context context, int targetId, Current.Status status, Date date, AbsDatabaseHelper helper) throws SQLException
    {
        Dao<TargetGoal, Integer> targetDao = helper.getTargetGoalDao();
        Dao<Current, Integer> currentDao = helper.getCurrentDao();
        Dao<Goal, Integer> gDao = helper.getGoalDao();

        //get target
        QueryBuilder<TargetGoal, Integer> tBuilder = targetDao.queryBuilder();
        // Column name "id_taget" is used as spelled; onShareHabit queries the same column.
        tBuilder.where().eq("id_taget", targetId);
        PreparedQuery<TargetGoal> tPrepared = tBuilder.prepare();
        TargetGoal target = targetDao.queryForFirst(tPrepared);

        // Refreshing the target and then its goal fills the goal's fields before they are cloned
        // and updated below.
        targetDao.refresh(target);
        gDao.refresh(target.getGoal());

        // set time
        Calendar d = Calendar.getInstance();
        d.setTime(date);
        // Midnight dates let getCheckList and isHabitCheckedToday compare the entry with a
        // midnight "today" by exact equality.
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);

        //create new status
        Current current = new Current(target, d.getTime(), status);
        // The Current is written first for every status; the finishing steps below run only for
        // the two final statuses.
        currentDao.create(current);

        //if user complete habit
        if (status == Current.Status.SUCCESSFULLY
                || status == Current.Status.FAILS) {
            // delete and cancel notification
            // then set habit as finished
            // and add an inactive copy of the goal
            target.deleteNotification(helper, context);

            SharedPrefsManager spManager = SharedPrefsManager.getInstance(context);
            // Sets the archive-list and active-list update flags in preferences, since the habit
            // moves between those lists.
            spManager.updateArchiveHabits(true);
            spManager.updateActiveHabits(true);

            //rebuild notifications days
            calculateActiveDays(context, helper);
            try {
                // The clone becomes a new goal row that is neither active nor archived and carries
                // the target's days.
                Goal newG = target.getGoal().clone();
                newG.setArchived(false);
                newG.setActive(false);
                newG.setDays(target.getDays());
                gDao.create(newG);

                //archive old goal
                target.getGoal().setActive(false);
                // The original goal is archived and deactivated; it is saved by the gDao.update
                // call below, after the motivator step.
                target.getGoal().setArchived(true);

                //set motivator as inactive
                Motivator m = target.getGoal().getMotivator();
                // A PENDING motivator keeps its state; any other state becomes INACTIVE.
                if (m != null && m.getState() != Motivator.State.PENDING) {
                    m.setState(Motivator.State.INACTIVE);
                    helper.getMotivatorDao().update(m);
                }

                gDao.update(target.getGoal());

                if (newG.isCustom()) spManager.setHasCustomHabits(true);

            } catch (CloneNotSupportedException e) {
                Toast.makeText(context, "finish failed", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Clears the has-active-habits flag once no active habit remains.
            if (helper.getActiveHabitsCount() == 0)
                SharedPrefsManager.getInstance(context).setHasActiveHabits(false);
        }
    }

    public static void setStatus(Context context, int targetId, Current.Status status, AbsDatabaseHelper helper) throws SQLException
    {
        // Uses the current time; the main overload then cuts it to midnight, so the entry is dated
        // today.
        FragmentsFillToolKit.setStatus(context, targetId, status, Calendar.getInstance().getTime(), helper);
    }


    /**
     * Shares the text.
     */
    public static void onShare(AbsBaseActivity activity, String shareText, String shareSubject) {
        // Sends plain text through the system chooser; the body is the given text, a newline, the
        // share_package string and the app's package name.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        intent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" +
                activity.getString(R.string.share_package) + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getResources().
                getString(R.string.share_select_program)));
    }

    /**
     * Deletes provided habit. Asks user if he do it intentionally.
     *
     * @param activity activity from which was called
     * @param current  record which has to be deleted
     * @param listener listener for removing current from adapter
     */
    public static void onDeleteActiveHabit(final AbsBaseActivity activity, final DisplayCurrent current,
                                           final OnHabitActionListener listener) {
        // Shows a confirmation dialog; the target is deleted only when OK is pressed.
        final AbsDatabaseHelper helper = activity.getDatabaseHelper();
        final AbsBaseActivity anActivity = activity;
        //completely remove targetGoal/goal from the database
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(current.getGoal());
        // The goal is loaded now for the message: when it has a motivator, the week-fail text is
        // appended to the warning.
        Goal goal = helper.getGoalByTargetId(current.getIdTargetGoal());
        helper.refreshGoal(goal);
        if (goal.getMotivator() != null)
            builder.setMessage(activity.getString(R.string.dialog_delete_habit_negative_text) + " " +
                    TextViewUtils.getWeekFailMessage(activity, goal));
        else
            builder.setMessage(R.string.dialog_delete_habit_negative_text);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The listener's motivatorAction runs before the target is deleted, then the item
                // is removed from the adapter.
                listener.motivatorAction(current);
                helper.deleteTargetGoal(current.getIdTargetGoal(), anActivity);
                listener.removeHabit(current);
                if (helper.getActiveHabitsCount() == 0)
                    SharedPrefsManager.getInstance(anActivity).setHasActiveHabits(false);
                // Notifications and active days are rebuilt after the deletion, so the removed
                // habit's days drop out of the stored set.
                Notificator.setNotification(anActivity, helper);
                calculateActiveDays(anActivity, anActivity.getDatabaseHelper());
            }
        });

        // A null listener on the negative button just dismisses the dialog with no change.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Deletes provided habit. Asks user if he do it intentionally.
     *
     * @param act      activity from which was called
     * @param current  record which has to be deleted
     * @param listener listener for removing current from adapter
     */
    public static void onDeleteArchivedHabit(final AbsBaseActivity act, final DisplayCurrent current,
                                             final OnHabitActionListener listener) {
        // Final copies let the anonymous click listener below reach these values.
        final Activity activity = act;
        final DisplayCurrent item = current;
        final SharedPrefsManager spManager = SharedPrefsManager.getInstance(activity);
        final OnHabitActionListener removeListener = listener;
        final AbsDatabaseHelper helper = act.getDatabaseHelper();

        AlertDialog.Builder adlg = new AlertDialog.Builder(activity);
        adlg.setTitle(R.string.dialog_delete_habit_negative_title);
        adlg.setMessage(R.string.dialog_delete_habit_negative_archive_text);
        adlg.setIcon(android.R.drawable.ic_dialog_alert);
        adlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The target is read again at click time; if it no longer exists, nothing happens.
                TargetGoal tg = helper.getTargetGoalById(item.getIdTargetGoal());
                if (tg == null) return;
                // The outcome is counted before deletion, since it is read from the target's
                // records, which are deleted next.
                if (helper.isTargetGoalEndedSuccessfully(tg)) spManager.countSuccessHabit();
                else spManager.countFailedHabit();
                if (tg.getGoal() != null) {
                    // Goal, Currents and target are deleted in that order, and only when the
                    // target still has a goal.
                    helper.deleteGoal(tg.getGoal());
                    helper.deleteCurrents(tg);
                    helper.deleteTargetGoal(tg, activity);
                    spManager.updateArchiveHabits(true);
                    removeListener.removeHabit(item);
                }
            }
        });
        adlg.setNegativeButton(R.string.cancel, null);
        adlg.create().show();
    }

    /**
     * Sets Current.Status.FAILS for selected habit after the user confirms stopping it.
     */
    public static void onStopActiveHabit(final AbsBaseActivity act, final DisplayCurrent current, final OnHabitActionListener listener) {
        final Activity activity = act;
        final AbsDatabaseHelper helper = act.getDatabaseHelper();
        final DisplayCurrent item = current;
        final OnHabitActionListener stopListener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(current.getGoal());
        Goal goal = helper.getGoalByTargetId(current.getIdTargetGoal());
        helper.refreshGoal(goal);
        if (goal.getMotivator() != null)
            builder.setMessage(activity.getString(R.string.dialog_finish_habit_negative_text) + " " +
                    TextViewUtils.getWeekFailMessage(activity, goal));
        else
            builder.setMessage(R.string.dialog_finish_habit_negative_text);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                stopListener.motivatorAction(item);
                try {
                    // If setStatus throws, a toast is shown, but the listener, notifications and
                    // active days are still updated.
                    setStatus(activity, item.getIdTargetGoal(), Current.Status.FAILS, helper);

                } catch (SQLException e) {
                    Toast.makeText(activity, R.string.err_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                stopListener.stopHabit(item);
                Notificator.setNotification(activity, helper);
                calculateActiveDays(activity, helper);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }


    /**
     * Shares the habit with given target id.
     *
     * @param targetId      primary key of share goal
     * @param activity      activity from which was called
     * @param shareStatus   status indicating from which tab share function was called
     */
    public static void onShareHabit(int targetId, AbsBaseActivity activity, final ShareStatus shareStatus) {
        // The outer catch handles failures while loading the target and shows a toast; the inner
        // one covers the finished-status query and only prints.
        AbsDatabaseHelper helper;
        try {
            helper = activity.getDatabaseHelper();
            Dao<TargetGoal, Integer> tDao = helper.getTargetGoalDao();
            Dao<Goal, Integer> gDao = helper.getGoalDao();

            //get target
            QueryBuilder<TargetGoal, Integer> tBuilder = tDao.queryBuilder();
            tBuilder.where().eq("id_taget", targetId);
            PreparedQuery<TargetGoal> tPrep = tBuilder.prepare();
            TargetGoal target = tDao.queryForFirst(tPrep);

            // Target and goal are refreshed so the goal's text and weeks are filled before the
            // message is built.
            tDao.refresh(target);
            gDao.refresh(target.getGoal());
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            try {
                StringBuilder build = new StringBuilder();
                switch (shareStatus) {
                    case SHARE_ACTIVE:
                        build.append(activity.getResources().getString(R.string.share_work_on_habit) + " \"");
                        build.append(target.getGoal().getText() + "\"");
                        break;

                    case SHARE_FINISHED:
                        Dao<Current, Integer> cDao = helper.getCurrentDao();
                        QueryBuilder<Current, Integer> todayB = cDao.queryBuilder();
                        // Builds (FAILS OR SUCCESSFULLY) AND target; ordered by id descending with
                        // a limit of 1, it returns this target's newest finishing entry.
                        todayB.where().eq("status", Current.Status.FAILS)
                                .eq("status", Current.Status.SUCCESSFULLY)
                                .or(2).eq("target_goal", target).and(2);
                        todayB.orderBy("id", false);
                        todayB.limit(1L);

                        PreparedQuery<Current> todayPrepared = todayB.prepare();
                        Current last = cDao.queryForFirst(todayPrepared);
                        // Success text names the goal's number of weeks with the word form from
                        // getWeeksForShare; failure text names only the goal.
                        if (last.getStatus() == Current.Status.SUCCESSFULLY) {
                            build.append(activity.getString(R.string.share_work_on_habit_succ) + " \"");
                            build.append(target.getGoal().getText() + "\" ");
                            build.append(activity.getString(R.string.share_work_on_habit_for));
                            build.append(" " + target.getGoal().getNumOfWeeks() + " ");
                            build.append(CreateDateEndingsAssistant.getWeeksForShare(activity, target.getGoal().getNumOfWeeks()));
                        } else {
                            build.append(activity.getString(R.string.share_work_on_habit_fail) + " \"");
                            build.append(target.getGoal().getText() + "\"");
                        }
                        break;

                    default:
                        break;
                }
                // Subject has the form "share_title (app_name)", whatever the status.
                StringBuilder subject = new StringBuilder(activity.getString(R.string.share_title));
                subject.append(" (");
                subject.append(activity.getString(R.string.app_name));
                subject.append(")");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
                intent.putExtra(Intent.EXTRA_TEXT, build.toString() + "\n" +
                        activity.getString(R.string.share_package) + activity.getPackageName());
                activity.startActivity(Intent.createChooser(intent, activity.
                        getString(R.string.share_select_program)));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (SQLException e) {
            Toast.makeText(activity, R.string.impossible, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * @param target   TargetGoal for which should be calculated elapsed time
     * @param helper   helper with needed DAOs
     * @param context  context for getting resources
     * @param forShare if true creates message for share like "2 недели и 1 день"
     * @return String in user friendly form
     */
    public static String getElapsedTime(TargetGoal target, AbsDatabaseHelper helper, Context context, boolean forShare) throws SQLException {
        // Counts the CHECKED and UNCHECKED entries across all weeks, including weeks closed by
        // restarts, and writes the count as weeks plus leftover days.
        int countC = 0;
        List<List<Current>> weeks = getWeeks(target, helper, true);
        for (List<Current> week : weeks) {
            for (Current cur : week) {
                if (cur.getStatus() == Current.Status.CHECKED || cur.getStatus() == Current.Status.UNCHECKED) {
                    countC++;
                }
            }
        }

        // countC / getDaysCount() is integer division before Math.round, so the weeks value is
        // already truncated. Example: 7 entries at 3 days per week give 2 weeks and 1 day. A days
        // count of zero throws ArithmeticException.
        int weeksCount = Math.round(countC / target.getDaysCount());
        int daysCount = countC - (weeksCount * target.getDaysCount());
        StringBuilder result = new StringBuilder();
        if (!forShare) {
            if (weeksCount != 0) {
                result.append(weeksCount).append(" ").append(CreateDateEndingsAssistant.getWeeks(context, weeksCount));
            }
            if (weeksCount != 0 && daysCount != 0) {
                result.append(" ").append(context.getResources().getString(R.string.and)).append(" ");
            }
            if (daysCount != 0) {
                result.append(daysCount).append(" ").append(CreateDateEndingsAssistant.getDays(context, daysCount));
            }
        } else {
            // The share form adds the space before "and" and before the day count, not after
            // "and", so a days-only result starts with a space.
            if (weeksCount != 0) {
                result.append(weeksCount).append(" ").append(CreateDateEndingsAssistant.getWeeksForShare(context, weeksCount));
            }
            if (weeksCount != 0 && daysCount != 0) {
                result.append(" ").append(context.getResources().getString(R.string.and));
            }
            if (daysCount != 0) {
                result.append(" ").append(daysCount).append(" ").append(CreateDateEndingsAssistant.getDaysForShare(context, daysCount));
            }
        }

        return result.toString();
    }


    /**
     * @param weeks  existing records for current habit
     * @param helper helper for reading database
     * @param target TargetGoal of current habit for which records are needed
     * @return days for which currents aren't created but checking needed (dates in milliseconds)
     * @throws SQLException
     */
    public static Set<Long> getDatesForCheck(List<List<Current>> weeks, AbsDatabaseHelper helper, TargetGoal target) throws SQLException {
        // Collects midnight dates, in milliseconds, that are due for checking but have no Current
        // yet. It steps a calendar d through the target's sorted days week by week and keeps only
        // dates before today; the set removes repeats.
        Set<Long> dates = new HashSet<>();
        Current last = helper.getLastCurrentForTarget(target);

        // Sorted day numbers are used as weekday offsets, so the gaps between them give the steps
        // from one due day to the next.
        int[] days = target.getSortedDays();
        final Calendar today = DateFormatTransformer.getInstanceOfDay();
        final Calendar lastDate = DateFormatTransformer.getInstanceOfDay();
        lastDate.setTime(last.getDate());
        final Calendar d = DateFormatTransformer.getInstanceOfDay();
        // Calendar.compareTo returns 1 when d is after today, so the loop stops once d passes
        // today or the weeks run out.
        for (int i = 0; i < weeks.size() && d.compareTo(today) != 1; i++) {  //not after today
            // A week that already holds at least as many entries as there are days needs no check
            // and is skipped.
            if (!weeks.get(i).isEmpty() && weeks.get(i).size() >= days.length) {
                continue;
            }
            List<Current> curWeek = weeks.get(i);
            if (curWeek.isEmpty()) {    //all week is new
                // Empty first week: start from the next due date after the last Current.
                if (i == 0) {  //no records yet in the first week
                    rollToCheckDate(target, d, last);
                    addDateBeforeToday(today, dates, d);
                } else {
                    // Later empty weeks use d as stepped so far when it is already past the last
                    // entry; otherwise d moves to the next due date after the last entry.
                    if (d.getTimeInMillis() > lastDate.getTimeInMillis()) {
                        addDateBeforeToday(today, dates, d);
                    } else {
                        rollToCheckDate(target, d, last);
                        addDateBeforeToday(today, dates, d);
                    }
                }
                // After the first day of a new week, the remaining sorted days are added from
                // index 1.
                addDaysInWeek(dates, d, today, days, 1);
            } else {
                // Partly filled week: start at the next due date after the last entry, then step
                // through the days left in that week.
                rollToCheckDate(target, d, last);
                addDateBeforeToday(today, dates, d);
                addDaysInWeek(dates, d, today, days, curWeek.size() - 1);
            }
            // Jumps from the last day of this week to the first day of the next: days {1,3,5} give
            // 1+7-5=3 days forward.
            d.add(Calendar.DAY_OF_MONTH, days[0] + DAYS_IN_WEEK - days[days.length - 1]);   //roll to beginning of next week
        }
        return dates;
    }

    /**
     * Adds the date to the set if it is before today.
     *
     * @param today   current date with no time
     * @param dates   places where user has to check habits
     * @param checkDate date which may have to be checked
     */
    private static void addDateBeforeToday(Calendar today, Set<Long> dates, Calendar checkDate) {
        // Only dates strictly before today are added; today and later dates are left out.
        if (checkDate.compareTo(today) < 0) {
            //this date should be checked by user
            dates.add(checkDate.getTimeInMillis());
        }
    }

    /**
     * Put necessary day (which needs a checking) into given dateObject
     * @param target    appropriate habit
     * @param dateObject    place from which should start searching
     * @param last      last current record for target
     */
    private static void rollToCheckDate(TargetGoal target, Calendar dateObject, Current last) {
        // Uses the same rule as lastCheckDateForTarget, but writes into the given calendar so
        // getDatesForCheck can keep stepping from it.
        dateObject.setTime(last.getDate()); //get current record date
        Current.Status lastStatus = last.getStatus();
        if (lastStatus != Current.Status.STARTED && lastStatus != Current.Status.RESTART) {
            dateObject.add(Calendar.DAY_OF_MONTH, 1);   //set date which should be checked
        }
        while (!TargetGoal.hasDay(target, dateObject.get(Calendar.DAY_OF_WEEK))) {
            dateObject.add(Calendar.DAY_OF_MONTH, 1);
        }
    }


    /**
     * Advances d by the gap to each next sorted day and records each date before today. With days
     * {1,3,5} and startValue 1 it steps +2 and then +2; with startValue 0 the first step is
     * days[0] itself.
     */
    private static void addDaysInWeek(Set<Long> dates, Calendar d, Calendar today, int[] days, int startValue) {
        for (int j = startValue; j < days.length; j++) {
            d.add(Calendar.DAY_OF_MONTH, j > 0 ? days[j] - days[j - 1] : days[j]);
            addDateBeforeToday(today, dates, d);
        }
    }


    /**
     * @param target   TargetGoal for which should be find current
     * @param helper   helper with needed DAOs
     * @param restarts if true, weeks closed by restarts are kept in the list
     * @return nested list of Current goals for given target by weeks.
     */
    public static List<List<Current>> getWeeks(TargetGoal target, AbsDatabaseHelper helper, boolean restarts) throws SQLException {
        // Only entries after the last STARTED or RESTART count; earlier history is not part of the
        // weeks.
        List<Current> records = getCurrentsAfterLastRestart(target, helper);
        List<Current> child;
        Dao<Goal, Integer> gDao = helper.getGoalDao();
        gDao.refresh(target.getGoal());
        // Each full week holds as many entries as the days string has entries, for example 3 for
        // "1,3,5".
        int daysCount = target.getDays().split(",").length;
        List<List<Current>> result = new ArrayList<>();
        child = new ArrayList<>(daysCount);
        int count = 0;
        // plusValue counts the extra weeks kept because of restarts, so the padding below can
        // allow for them.
        int plusValue = 0;

        for (int i = 0; i < records.size(); i++) {
            Current current = records.get(i);
            Current.Status status = current.getStatus();
            // Final SUCCESSFULLY and FAILS entries are skipped and never go into a week.
            if (status != Current.Status.SUCCESSFULLY && status != Current.Status.FAILS) {
                // A week restart ends the current partial week: it is kept as its own week when
                // restarts is true and discarded otherwise.
                if (current.getStatus() == Current.Status.RESTART_WEEK) {
                    count = 0;
                    if (restarts) {
                        result.add(child);
                        plusValue++;
                    }
                    child = new ArrayList<>(daysCount);
                } else if (current.getStatus() == Current.Status.RESTART_CONSECUTIVE) {
                    count = 0;
                    if (restarts) {
                        result.add(child);
                        plusValue = result.size();
                    } else {
                        result.clear();
                    }
                    child = new ArrayList<>(daysCount);
                } else {
                    try {
                        if (count == daysCount && records.get(i).getStatus() == Current.Status.RESTART_CONSECUTIVE) {
                            count = 0;
                            if (restarts) {
                                result.add(child);
                                plusValue = result.size();
                            } else {
                                result.clear();
                            }
                            i++;
                            child = new ArrayList<>();
                            continue;
                        }

                    } catch (ArrayIndexOutOfBoundsException e) {
                    } catch (IndexOutOfBoundsException e) {
                    }
                    try {   //important to distinct RESTART_WEEK & RESTART_CONSECUTIVE
                        if (count == daysCount && records.get(i).getStatus() == Current.Status.RESTART_WEEK) {
                            count = 0;
                            if (restarts) {
                                result.add(child);
                                plusValue++;
                            }
                            i++;
                            child = new ArrayList<>(daysCount);
                            continue;
                        }

                    } catch (ArrayIndexOutOfBoundsException e) {
                    } catch (IndexOutOfBoundsException e) {
                    }
                    // A full week is closed and a new one started. Example with days "1,3,5":
                    // CHECKED, CHECKED, UNCHECKED, CHECKED gives [[C,C,U],[C]].
                    if (count == daysCount) {
                        count = 0;
                        result.add(child);
                        child = new ArrayList<>(daysCount);

                    }
                    child.add(current);
                    count++;
                }
            }
        }
        // A trailing partial week is kept; an empty one is not added here.
        if (child.size() != 0) {
            result.add(child);
        }

        int weeksNum = target.getGoal().getNumOfWeeks();
        if (restarts) {     //include restarted weeks
            weeksNum += plusValue;
        }
        // Pads with empty weeks up to the goal's week count, plus the restarted weeks when they
        // are kept: the example above with 4 weeks becomes [[3],[1],[],[]]. Callers find the first
        // empty week in this list.
        if (result.size() < weeksNum)   //fill remaining weeks with empty lists
        {
            for (int i = result.size(); i < weeksNum; i++) {
                result.add(new ArrayList<Current>(daysCount));
            }
        }
        return result;
    }

    /**
     * @param target habit
     * @param helper for working with db
     * @return list of Current records, added after last Current.Status.RESTART or Current.Status.STARTED
     */
    private static List<Current> getCurrentsAfterLastRestart(TargetGoal target, AbsDatabaseHelper helper) throws SQLException {
        // Finds the anchor entry of the target with a query for (RESTART OR STARTED) AND target,
        // taking the last row returned. createActiveHabit gives every target a STARTED entry, so
        // the list is expected to be non-empty.
        Dao<Current, Integer> cDao = helper.getCurrentDao();
        QueryBuilder<Current, Integer> cBuild = cDao.queryBuilder();
        Where<Current, Integer> where = cBuild.where();
        where.eq("status", Current.Status.RESTART).eq("status",
                Current.Status.STARTED).or(2).eq("target_goal", target).and(2);
        List<Current> currents = cDao.query(cBuild.prepare());
        Current cur = currents.get(currents.size() - 1);
        // The builder and where clause are cleared so the same builder can run the second query.
        cBuild.clear();
        where.clear();
        where = cBuild.where();
        where.gt("id", cur.getId()).eq("target_goal", target).and(2);
        return cDao.query(cBuild.prepare());
    }

    /**
     * @param showAll whether should be returned list of finished goals (archive) or only active
     * @param helper  helper needed for receiving DAO
     * @return active habits or all finished
     */
    public static List<TargetGoal> getTargetGoals(boolean showAll, AbsDatabaseHelper helper) {
        // Finished means a FAILS or SUCCESSFULLY Current exists for the target. With showAll false
        // this returns unfinished targets; with true it returns finished ones. On SQLException the
        // empty list is returned.
        List<TargetGoal> tList = new ArrayList<>();
        try {
            Dao<TargetGoal, Integer> tDao = helper.getTargetGoalDao();
            Dao<Current, Integer> cDao = helper.getCurrentDao();
            QueryBuilder<Current, Integer> todayB = cDao.queryBuilder();
            // Loads the finishing entries of all targets; each one adds a clause below, so a
            // target with two such entries is listed twice, with no effect on the result.
            todayB.where().eq("status", Current.Status.FAILS)
                    .eq("status", Current.Status.SUCCESSFULLY).or(2);
            PreparedQuery<Current> cPrepared = todayB.prepare();
            List<Current> cur = cDao.query(cPrepared);

            QueryBuilder<TargetGoal, Integer> tBuilder = tDao.queryBuilder();
            Where<TargetGoal, Integer> where = tBuilder.where();
            int i;
            // Active list: one "not this id" clause per finished target, joined by AND. Archive
            // list: one "this id" clause each, joined by OR.
            if (!showAll) {
                for (i = 0; i < cur.size(); i++) {
                    where.ne("id_taget", cur.get(i).getTargetGoal().getId());
                }
            } else {
                for (i = 0; i < cur.size(); i++) {
                    where.eq("id_taget", cur.get(i).getTargetGoal().getId());
                }
            }
            // i is the number of finishing entries. Zero means nothing is finished, so the active
            // list is every target and the archive list is empty.
            if (i > 0) {
                if (!showAll) {
                    where.and(i);
                } else {
                    where.or(i);
                }
                tBuilder.setWhere(where);
                // Only the listed columns are loaded; other TargetGoal fields keep their defaults.
                tBuilder.selectColumns("id_goal", "id_taget", "id_goal",
                        "status", "days",
                        "notification", "notification_time");

                PreparedQuery<TargetGoal> tPrep = tBuilder.prepare();
                tList = tDao.query(tPrep);
            } else {
                if (!showAll) {
                    tList = tDao.queryForAll();
                } else {
                    tList = new ArrayList<>();
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tList;
    }

    /**
     * Use this method for data filling a list (ArrayList) of 'current goals' - goals which user starts.
     *
     * @param showAll whether should be returned list of finished goals (archive) or only active
     * @param helper  helper needed for receiving DAO
     * @return list of DisplayCurrent objects for adding to adapter
     */
    public static List<DisplayCurrent> getCurrentGoals(boolean showAll, AbsDatabaseHelper helper) {
        // Loads the active or archived targets, then turns each into a DisplayCurrent.
        List<TargetGoal> targetList = getTargetGoals(showAll, helper);
        return generateDisplayList(targetList, helper);
    }

    /**
     * Generate array of DisplayCurrent based on given target list
     *
     * @param targetList list of currently working with
     * @param helper     helper for working with database
     * @return ready array of DisplayCurrent for displaying in DisplayCurrentAdapter
     */
    public static List<DisplayCurrent> generateDisplayList(List<TargetGoal> targetList, AbsDatabaseHelper helper) {
        // Works like generateDisplayCurrent but also refreshes the goal and sets the failed flag
        // from the target's last Current. A SQLException ends the loop and returns the items built
        // so far.
        List<DisplayCurrent> result = new ArrayList<>();
        try {
            Dao<Category, String> cDao = helper.getCategoryDao();
            Dao<Goal, Integer> gDao = helper.getGoalDao();
            Dao<Current, Integer> curDao = helper.getCurrentDao();
            List<List<Current>> curList;

            for (TargetGoal target : targetList) {
                int idTargetGoal = target.getId();
                gDao.refresh(target.getGoal());
                String goal = target.getGoal().getText();
                cDao.refresh(target.getGoal().getCategory());
                String category = target.getGoal().getCategory().getName();
                String shortCategory = target.getGoal().getCategory().getKey();

                int missedDays = target.getGoal().getNumOfMissedDays();
                int weeks = target.getGoal().getNumOfWeeks();
                int daysCount = target.getDays().split(",").length;
                boolean isConsecutive = target.getGoal().isConsecutiveWeeks();

                curList = getWeeks(target, helper, false);
                List<List<Current.Status>> statusList = convertToStatusWeeks(curList);

                int i;
                for (i = 0; i < curList.size(); i++) {     //find index of first empty week
                    if (curList.get(i).isEmpty()) {
                        break;
                    }
                }
                Date date;
                QueryBuilder<Current, Integer> curBuilder = curDao.queryBuilder();

                // No entry in the first week: the begin date comes from the target's last STARTED
                // or restart entry, moved back one day.
                if (i == 0) {       //first week
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    curBuilder.where().eq("target_goal", target.getId())
                            .eq("status", Current.Status.STARTED)
                            .eq("status", Current.Status.RESTART)
                            .eq("status", Current.Status.RESTART_WEEK)
                            .eq("status", Current.Status.RESTART_CONSECUTIVE).or(4).and(2);
                    PreparedQuery<Current> curPrep = curBuilder.prepare();
                    List<Current> statList = curDao.query(curPrep);
                    date = statList.get(statList.size() - 1).getDate();
                    date.setDate(date.getDate() - 1);   //week begins on previous day of creation
                } else {
                    date = curList.get(i - 1).get(curList.get(i - 1).size() - 1).getDate();
                }
                // The builder is cleared so it can run a second query: all of this target's
                // Currents, one row per id.
                curBuilder.clear();

                Where<Current, Integer> cWhere = curBuilder.where();

                cWhere.eq("target_goal", target);
                curBuilder.groupBy("id");

                PreparedQuery<Current> curPrep = curBuilder.prepare();
                List<Current> cur = curDao.query(curPrep);

                List<List<Current>> weeksList = getWeeks(target, helper, false);
                // getWeeks pads to the goal's week count, so index 0 exists whenever that count is
                // at least one.
                boolean isWeeksEmpty = weeksList.get(0).size() == 0;
                for (i = 0; i < weeksList.size(); i++) {     //find index of first empty week
                    if (weeksList.get(i).size() == 0) {
                        break;
                    }
                }
                int termWeeks;
                int remainingDays;
                if (isWeeksEmpty) {
                    remainingDays = 0;
                    termWeeks = target.getGoal().getNumOfWeeks();
                } else {
                    termWeeks = target.getGoal().getNumOfWeeks() - i;
                    remainingDays = daysCount - weeksList.get(i - 1).size();
                }
                int possibleTerm = termWeeks * daysCount + remainingDays;
                DisplayCurrent item = new DisplayCurrent(idTargetGoal, date, possibleTerm,
                        goal, category, shortCategory, missedDays, weeks, isConsecutive, statusList, daysCount,
                        target.getDays(), getMotivatorType(target.getGoal()));
                // The last row decides the flag: SUCCESSFULLY sets not failed and FAILS sets
                // failed; any other status leaves the DisplayCurrent's own default.
                if (cur.get(cur.size() - 1).getStatus() == Current.Status.SUCCESSFULLY) {
                    item.setFailed(false);
                } else if (cur.get(cur.size() - 1).getStatus() == Current.Status.FAILS) {
                    item.setFailed(true);
                }
                result.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Renders each status (from list<current>) to corresponding status and returns this statuses
     *
     * @param list list of statuses for each current
     * @return corresponding status (one status => one current)
     */
    public static List<List<Current.Status>> convertToStatusWeeks(List<List<Current>> list) {
        // Keeps the nested shape, including empty padding weeks, so positions still line up with
        // getWeeks output.
        List<List<Current.Status>> result = new ArrayList<>(list.size());
        List<Current.Status> child;
        for (List<Current> subList : list) {
            child = new ArrayList<>();
            for (Current current : subList) {
                child.add(current.getStatus());
            }
            result.add(child);
        }
        return result;
    }

    /**
     * @param weeks list of successfully/missed weeks
     * @return List<Date> object with begins dates of each week in <code>weeks</code> list
     * @throws SQLException
     */
    public static List<Date> getWeekBeginsDate(List<List<Current>> weeks) throws SQLException {
        // Gives each week a begin date: a filled week uses its first entry's date, and an empty
        // week uses the previous result plus 7 days.
        List<Date> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Starting a week back means a leading empty week gets today's date. Example: a first week
        // starting on the 3rd followed by two empty weeks gives the 3rd, 10th and 17th.
        calendar.add(Calendar.DAY_OF_MONTH, -7);    //7 days are added back for an empty week
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (List<Current> week : weeks) {
            if (week.size() != 0) {
                calendar.setTime(week.get(0).getDate());
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 7);
            }
            result.add(calendar.getTime());
        }
        return result;
    }

    /**
     * Used in currents list for draw status (successfully/failed) display.
     *
     * @param context       representation where called
     * @param list          list of statuses
     * @param date          date of creation
     * @param targetGoal    category of the habit
     * @param withDate      Add or not label
     * @param setPosImg     should background be positive or negative
     * @return created successfully/failed object with given params
     */
    public static View createStatusWithParams(Context context, List<Current.Status> list, Date date, String targetGoal,
                                              int missedDays, boolean withDate, boolean setPosImg, int countPerWeek) {
        // Builds a vertical layout holding a row with one square status button and, when withDate
        // is set, a centred date label under it.
        StatusImageButton image;
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // The number of UNCHECKED statuses is passed to the button with the missed-day limit and
        // the days per week.
        int uncheckedCount = getUncheckedCount(list);

        image = new StatusImageButton(context, targetGoal, list, missedDays, uncheckedCount, countPerWeek);
        // The button is sized square, taking the image_button_size_full dimension for both width
        // and height.
        int dimen = (int) (context.getResources().getDimension(R.dimen.image_button_size_full));
        image.setChecked(true);
        image.setAnimated(false);
        if (setPosImg)
            image.setPositiveImage();
        image.setLayoutParams(new ViewGroup.LayoutParams(dimen, dimen));
        LinearLayout iLayout = new LinearLayout(context);
        iLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        iLayout.setOrientation(LinearLayout.HORIZONTAL);
        iLayout.addView(image);
        view.addView(iLayout);

        if (withDate) {
            // Date label format is day.month.year, for example "9.03.2024".
            SimpleDateFormat format = new SimpleDateFormat("d.MM.yyyy", Locale.getDefault());
            TextView text = new TextView(context);
            text.setText(format.format(date));
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(12);
            text.setTextColor(context.getResources().getColor(R.color.text_status));

            // With a label the row centres horizontally above it; without one the button is
            // centred both ways.
            iLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            view.addView(text);
        } else {
            iLayout.setGravity(Gravity.CENTER);
        }
        return view;
    }

    /**
     * Get number of unchecked days in given week
     * @param week list of statuses in selected week
     */
    private static int getUncheckedCount(List<Current.Status> week) {
        // Counts UNCHECKED entries only; CHECKED and the other statuses are ignored.
        int count = 0;
        for(Current.Status status : week) {
            if(status == Current.Status.UNCHECKED) ++count;
        }
        return count;
    }

    /**
     * @param target TargetGoal for which should be created string
     * @param helper helper with needed DAOs
     * @param context context used for getting resources
     * @return result String like: "2 weeks and 1 day", or information about failed or succesfully habit.
     * @throws SQLException
     */
    public static String getPossibleTermination(TargetGoal target, AbsDatabaseHelper helper, Context context) throws SQLException {
        // Returns a fixed failed or succeeded text when the target's last Current is FAILS or
        // SUCCESSFULLY; otherwise writes out the remaining term in words.
        Dao<Current, Integer> cDao = helper.getCurrentDao();
        QueryBuilder<Current, Integer> cBuilder = cDao.queryBuilder();
        boolean isWeeksEmpty;
        cBuilder.where().eq("target_goal", target);
        PreparedQuery<Current> cPrep = cBuilder.prepare();
        int termWeeks;
        int remainingDays;
        String termination;
        List<Current> currents = cDao.query(cPrep);
        if (currents.get(currents.size() - 1).getStatus() == Current.Status.FAILS) {
            termination = context.getResources().getString(R.string.fragment_habit_status_termination_failed);
        } else {
            if (currents.get(currents.size() - 1).getStatus() == Current.Status.SUCCESSFULLY) {
                termination = context.getResources().getString(R.string.fragment_habit_status_termination_success);
            } else {
                List<List<Current>> weeks = getWeeks(target, helper, false);
                isWeeksEmpty = weeks.isEmpty() || weeks.get(0).isEmpty();
                int i;
                for (i = 0; i < weeks.size(); i++) {     //find index of first empty week
                    if (weeks.get(i).size() == 0) {
                        break;
                    }
                }
                // Same term arithmetic as the display builders: week sizes [3,1,0,0] at 3 days per
                // week give "2 weeks and 2 days". An all-empty padded list gives the full week
                // count with no extra days.
                if (isWeeksEmpty) {
                    remainingDays = 0;
                    termWeeks = target.getGoal().getNumOfWeeks();
                } else {
                    termWeeks = target.getGoal().getNumOfWeeks() - i;
                    remainingDays = target.getDaysCount() - weeks.get(i - 1).size();
                }
                StringBuilder result = new StringBuilder();
                if (termWeeks != 0) {
                    result.append(termWeeks).append(" ").append(CreateDateEndingsAssistant.getWeeks(context, termWeeks));
                }
                if (termWeeks != 0 && remainingDays != 0) {
                    result.append(" ").append(context.getResources().getString(R.string.and)).append(" ");
                }
                if (remainingDays != 0) {
                    result.append(remainingDays).append(" ").append(CreateDateEndingsAssistant.getDays(context, remainingDays));
                }
                termination = result.toString();
            }
        }
        return termination;
    }

    /**
     * This method divides target goals into "CAN be checked" and "CAN NOT be checked" goals.
     * Searches for minimal possible date for check (not checked early and also not checked in this day)
     *
     * @param targets all active target goals
     * @return List with habits that should be checked
     */
    public static List<DisplayCurrent> getCheckList(List<TargetGoal> targets, AbsDatabaseHelper helper) throws SQLException {
        // Finds each target's next due date, takes the earliest, and returns items only for
        // targets due on exactly that date. Overdue days therefore come one date at a time, and
        // nothing is returned when every due date is after today.
        Dao<Current, Integer> cDao = helper.getCurrentDao();
        HashMap<TargetGoal, Calendar> map = new HashMap<>();
        List<Date> dates = new ArrayList<>(targets.size());

        //all actions during this day
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        for (TargetGoal target : targets) {
            // The newest entry by id descending is taken as the target's last action.
            Current current = cDao.queryForFirst(cDao.queryBuilder().orderBy("id", false)
                    .where().eq("target_goal", target).prepare());

            final Calendar date = Calendar.getInstance();
            date.setTime(current.getDate());                                //habit check day
            // An entry already checked or unchecked today keeps today as its due date, so the
            // target stays listed and can be changed.
            if (today.compareTo(date) == 0 && (current.getStatus() == Current.Status.CHECKED
                    || current.getStatus() == Current.Status.UNCHECKED)) {
                map.put(target, date);
                dates.add(date.getTime());
                continue;
            }
            // After a check or a week or consecutive restart the next day is due; after STARTED or
            // RESTART the entry's own day is still due.
            if (current.getStatus() == Current.Status.CHECKED
                    || current.getStatus() == Current.Status.UNCHECKED
                    || current.getStatus() == Current.Status.RESTART_WEEK
                    || current.getStatus() == Current.Status.RESTART_CONSECUTIVE)
                date.add(Calendar.DAY_OF_MONTH, 1);        //the next day should be checked
            // Exact equality with midnight "today" works only because setStatus stores Current
            // dates at midnight.
            while (!TargetGoal.hasDay(target, date.get(Calendar.DAY_OF_WEEK))) {
                date.add(Calendar.DAY_OF_MONTH, 1);
            }
            map.put(target, date);      //all list
            dates.add(date.getTime());
        }

        List<DisplayCurrent> list;
        if (dates.isEmpty()) {      //no targets
            list = new ArrayList<>();
        } else {
            Calendar date = Calendar.getInstance();
            date.setTime(Collections.min(dates));          //minimal date from all targets
            // The earliest due date is later than today, so nothing needs checking yet.
            if (date.compareTo(today) > 0) {
                list = new ArrayList<>();
            } else {
                //all targets that can be checked on specified day (date variable)
                List<TargetGoal> result = new ArrayList<>(targets.size());
                for (TargetGoal target : targets) {
                    // Keeps only the targets whose own due date equals the earliest date; targets
                    // due later wait.
                    if (TargetGoal.hasDay(target, date.get(Calendar.DAY_OF_WEEK)) && map.get(target).compareTo(date) == 0) {
                        result.add(target);
                    }
                }
                list = new ArrayList<>(targets.size());//Create all data which should be put in DisplayCurrent
                Current current;
                List<Current> currents;
                Calendar newD = Calendar.getInstance();
                newD.setTimeInMillis(date.getTimeInMillis());
                for (TargetGoal target : result) {
                    // The last row of this query is taken as the target's latest entry.
                    currents = cDao.query(cDao.queryBuilder().where().eq("target_goal", target).prepare());
                    current = currents.get(currents.size() - 1);
                    date.setTime(current.getDate());
                    DisplayCurrent item = new DisplayCurrent();
                    item.setIdTargetGoal(target.getId());
                    item.setBeginDate(newD.getTime());
                    item.setGoal(target.getGoal().getText());
                    // Only when the list is for today and the latest entry is from today does the
                    // item carry that entry's id and state: true for CHECKED, false for UNCHECKED,
                    // null otherwise.
                    if (today.compareTo(newD) == 0 && date.compareTo(today) == 0) {
                        item.setCurrentId(current.getId());
                        if (current.getStatus() == Current.Status.CHECKED) {
                            item.setChecked(true);
                        } else if (current.getStatus() == Current.Status.UNCHECKED) {
                            item.setChecked(false);
                        } else item.setChecked(null);
                    }
                    List<List<Current>> weeks = getWeeks(target, helper, false);
                    boolean isWeeksEmpty = weeks.get(0).size() == 0;
                    int i;
                    for (i = 0; i < weeks.size(); i++) {     //find index of first empty week
                        if (weeks.get(i).size() == 0) {
                            break;
                        }
                    }
                    int termWeeks;
                    int remainingDays;
                    if (isWeeksEmpty) {
                        remainingDays = 0;
                        termWeeks = target.getGoal().getNumOfWeeks();
                    } else {
                        termWeeks = target.getGoal().getNumOfWeeks() - i;
                        remainingDays = target.getDaysCount() - weeks.get(i - 1).size();
                    }
                    // Remaining term in days, computed as in generateDisplayList, using
                    // target.getDaysCount() as the days per week.
                    int possibleTerm = termWeeks * target.getDaysCount() + remainingDays;
                    item.setPossibleTermination(possibleTerm);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Check whether all given habits are checked up to today.
     *
     * @return <b>true</b> if all possible check are done, otherwise return <b>false</b>
     */
    public static boolean isAllCheckedUpToday(AbsDatabaseHelper helper, List<TargetGoal> targets) {
        // Returns false as soon as any target's next due date is today or earlier; an empty list
        // returns true.
        boolean result = true;
        final Calendar today = DateFormatTransformer.getInstanceOfDay();

        for (TargetGoal target : targets) {      //all list
            Current current = helper.getLastCurrentForTarget(target);
            Calendar date = lastCheckDateForTarget(current, target);
            // compareTo >= 0 means the due date is today or already past, so a check is still
            // open.
            if (today.compareTo(date) >= 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Check whether all active habits are checked up to today.
     *
     * @param helper for working with database
     * @return <b>true</b> if all possible check are done, otherwise return <b>false</b>
     */
    public static boolean isAllCheckedUpToday(AbsDatabaseHelper helper) {
        // Runs the check over every active target from the helper.
        List<TargetGoal> targets = helper.getActiveTargets();
        return isAllCheckedUpToday(helper, targets);
    }

    /**
     * @param helper helper for working with database
     * @param target target goal for checking
     * @return <b>true</b> if target goal was checked during today, otherwise <b>false</b>
     */
    public static boolean isHabitCheckedToday(AbsDatabaseHelper helper, TargetGoal target) {
        Current current = helper.getLastCurrentForTarget(target);
        // A STARTED or RESTART entry is not a check, so it gives false even when dated today.
        if (current.getStatus() == Current.Status.STARTED || current.getStatus() == Current.Status.RESTART) {
            return false;
        }

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar date = Calendar.getInstance();
        date.setTime(current.getDate());

        // True only when the last entry's stored date equals today's midnight exactly.
        return today.compareTo(date) == 0;
    }

    /**
     * Attempts to remove selected motivator item via showing dialog.
     *
     * @param activity from which method called
     * @param item motivator item that is going to remove
     * @param mListener listener for adapter updating
     */
    public static void onDeleteMotivator(final AbsBaseActivity activity, final Motivator item, final OnMotivatorActionListener mListener) {
        // Shows a confirmation dialog; OK deletes the motivator, sets the motivators-list update
        // flag and removes it through the listener, while No just dismisses.
        final Motivator motivator = item;
        final SharedPrefsManager spManager = SharedPrefsManager.getInstance(activity);
        final AbsDatabaseHelper helper = activity.getDatabaseHelper();
        final OnMotivatorActionListener listener = mListener;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(motivator.getName());
        builder.setMessage(R.string.dialog_delete_motivator_negative_text);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                helper.deleteMotivator(motivator);
                spManager.updateMotivatorsList(true);
                listener.removeMotivator(motivator);
            }
        });

        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * Helper method for getting TestType value without writing a switchcase every time again.
     *
     * @param goalDBtest database submitted test category
     * @return corresponding test type needed for showing test
     */
    public static Test.TestType getTestType(Goal.GoalDB goalDBtest) {
        // WOMAN, PRODUCTIVITY and WELLNESS map to the test type of the same name; any other GoalDB
        // value gives BASE.
        Test.TestType type;
        switch (goalDBtest) {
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
        }
        return type;
    }

}
