/*
 * Schedules and cancels reminder alarms through AlarmManager with broadcast PendingIntents; the
 * action and request code identify each alarm, so rebuilding the same pair cancels it. There are
 * three kinds: a per-habit reminder keyed by the HabitNotification id, a check-screen prompt with
 * request code 1, and a prompt to take a test or add habits with request code 0. For a habit, call
 * createNotificationRecord first to store the row and get its id, then createNotification to set
 * the alarm; deleteNotification cancels the alarm and removes the row. One shared instance keeps
 * the Context it was first created with.
 */
package net.obmetra.zdravo.habitizer_library.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.notification.HabitNotification;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public class HabitNotificationManager {

    /**
     * Number of days added to the default notification time before the no-active-habits prompt
     * fires.
     */
    private static final int NO_ACTIVE_DAYS_INTERVAL = 7;

    public static final String NOTIFICATIONS = "notifications";
    public static final String TEXT = "text";
    public static final String ID = "not_id";

    private final Context context;
    private static HabitNotificationManager hnManager;

    private HabitNotificationManager(Context context) {
        this.context = context;
    }

    /**
     * Created lazily. Later calls ignore their argument and return the first instance.
     */
    public static HabitNotificationManager getInstance(Context context) {
        if (hnManager == null) {
            hnManager = new HabitNotificationManager(context);
        }
        return hnManager;
    }

    public static String getShowNotificationAction(Context context) {
        return context.getResources().getString(R.string.notification_change_show_notification);
    }

    public Context getContext() {
        return context;
    }

    public void createNotObservedFor3DaysNotification(AbsDatabaseHelper databaseHelper, Context context, boolean cancel, boolean hasActiveHabits) {
        Calendar notTime = FragmentsFillToolKit.getDefaultNotificationTime(context);
        // The prompt fires one hour after the default time, and cancel pushes it one more day.
        notTime.add(Calendar.HOUR_OF_DAY, 1);
        if (cancel) {
            notTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        int uncheckedDays = FragmentsFillToolKit.getUncheckedDaysCount(databaseHelper, context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.notification_offer_to_open_check_screen));
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Any earlier check-screen alarm is cleared first, so at most one stays pending. A new one
        // is set only when the preference (default true) reads false and active habits exist.
        am.cancel(pi);
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pr_notification_key), true) && hasActiveHabits) {
            Log.d("DEBUG", "Create not observed for 3 days notification");
            // Unchecked days are capped at 3, then days = 4 − unchecked, and a result of 1 is
            // tripled. So 0 unchecked days give 4 days, 1 gives 3, 2 gives 2, and 3 or more give
            // 1×3 = 3 days after notTime.
            if (uncheckedDays > 3) uncheckedDays = 3;
            int days = 4 - uncheckedDays;
            am.set(AlarmManager.RTC_WAKEUP, notTime.getTimeInMillis() + (AlarmManager.INTERVAL_DAY * days * (days == 1 ? 3 : 1)), pi);
        }

    }

    /**
     * Builds the same action and request code 1 as createNotObservedFor3DaysNotification, so it
     * clears that alarm.
     */
    void cancelNotObservedFor3DaysNotification() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.notification_offer_to_open_check_screen));
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    public void createNoActiveNotification(boolean activeExists) {
        if (!activeExists) {
            // The check-screen prompt is dropped before the no-active prompt is set
            // NO_ACTIVE_DAYS_INTERVAL days after the default time.
            getInstance(context).cancelNotObservedFor3DaysNotification();
            Log.d("DEBUG", "Create no active notification");
            Calendar notTime = FragmentsFillToolKit.getDefaultNotificationTime(context);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction(context.getString(R.string.notification_open_test_or_add_habits));
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, notTime.getTimeInMillis() + (AlarmManager.INTERVAL_DAY * NO_ACTIVE_DAYS_INTERVAL), pi);
        } else {
            Log.d("DEBUG", "Cancel no active notification");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction(context.getString(R.string.notification_open_test_or_add_habits));
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pi);
        }
    }


    /**
     * The alarm is cancelled before the row is deleted, because the row's id is the request code
     * needed to rebuild the matching PendingIntent. A missing row is only logged.
     */
    public void deleteNotification(TargetGoal target, AbsDatabaseHelper databaseHelper) {
        HabitNotification notification = databaseHelper.getHabitNotification(target);
        if (notification == null) {
            Log.wtf("DEBUG", "Notification must exists. " + target.getGoal().getText());
        } else {
            cancelNotificationFor(notification);
            databaseHelper.deleteNotification(notification);
        }
    }

    void cancelNotificationFor(HabitNotification notification) {
        if (notification == null) {
            Log.wtf("DEBUG", "Notification must exists.");
        } else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Matches the intent from createNotification by action and request code. Extras take
            // no part in PendingIntent matching, so they can be left out.
            Intent intent = new Intent(getShowNotificationAction(context));
            PendingIntent pi = PendingIntent.getBroadcast(context, notification.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                am.cancel(pi);
            } catch (Exception e) {
                Log.e("Notification", "AlarmManager update was not canceled. " + e.toString());
            }
            // Also clears the preferences stored under the habit's goal text and removes the shown
            // notification, whose id comes from Notificator.
            SharedPrefsManager.getInstance(context).clearPreferencesFor(notification.getHabit().getGoal().getText());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Notificator.getNotificationId(context));
        }
    }

    /**
     * Relies on helper.createNotification storing the row so the generated id is set before
     * createNotification uses it as the request code.
     */
    public HabitNotification createNotificationRecord(TargetGoal habit, AbsDatabaseHelper helper) {
        HabitNotification habitNotification = new HabitNotification(habit);
        helper.createNotification(habitNotification);
        return habitNotification;
    }

    public void createNotification(HabitNotification notification, boolean setToNextTime, AbsDatabaseHelper databaseHelper) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(getShowNotificationAction(context));
        intent.putExtra(TEXT, notification.getHabit().getGoal().getText());
        intent.putExtra(ID, notification.getId());

        // The request code is the row id, so setting the same habit again replaces its pending
        // alarm instead of adding a second one. FLAG_UPDATE_CURRENT refreshes the extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, notification.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, getNotificationTime(setToNextTime, notification), pi);
    }

    /**
     * Parses the habit's "HH:mm" time and moves forward one day at a time until TargetGoal.hasDay
     * accepts the weekday. For example, 08:30 checked at 09:00 on a Monday first becomes Tuesday
     * at 08:30.
     */
    private long getNotificationTime(boolean setToNextTime, HabitNotification notification) {
        String notTime = notification.getHabit().getNotificationTime();
        String[] time = notTime.split(":");

        Calendar notTimeCalendar = Calendar.getInstance();
        notTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        notTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        notTimeCalendar.set(Calendar.SECOND, 0);
        notTimeCalendar.set(Calendar.MILLISECOND, 0);
        // setToNextTime forces at least tomorrow, even when today's time is still ahead.
        if (setToNextTime || notTimeCalendar.getTimeInMillis() < System.currentTimeMillis()) {
            notTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        while (!TargetGoal.hasDay(notification.getHabit(), notTimeCalendar.get(Calendar.DAY_OF_WEEK))) {
            notTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return notTimeCalendar.getTimeInMillis();
    }

    /**
     * Re-arms every stored reminder from its saved time without skipping a day, then lets
     * Notificator set its own notification.
     */
    public void restoreNotifications(AbsDatabaseHelper databaseHelper, Context context) {
        List<HabitNotification> notifications = databaseHelper.getAllHabitNotifications();
        for (HabitNotification notification : notifications) {
            createNotification(notification, false, databaseHelper);
        }
        Notificator.setNotification(context, databaseHelper);
    }

}
