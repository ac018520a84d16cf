/*
 * Shows and handles the app's habit notifications. onReceive matches the incoming action against
 * action strings loaded from resources. Depending on the action, it posts one of three
 * notifications (habit reminder, offer to open the check screen, no active habits), hands
 * dismissals and boot to HabitNotificationManager, or handles the OK, No, dismiss and open-check
 * buttons. Reminder texts pile up across broadcasts in the private "notifications" preferences as
 * a count plus a set of texts, and closeNotification resets both. Button presses set the habit's
 * status through FragmentsFillToolKit, re-arm the daily Notificator alarm, and then broadcast
 * SCHEDULE_NEXT_NOTIFICATION for the same notification id. Subclasses supply the database helper,
 * the check screen and the widget refresh.
 */
package net.obmetra.zdravo.habitizer_library.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.notification.HabitNotification;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

/**
 * General Notification, which receives intents broadcasted by <code>HabitNotificationManager</code> to show notifications,
 * Occurs on boot and receives action from notification buttons.
 * Performs certain actions, depending on the Intent passed.
 * Concrete descendant provides the DB helper, the check screen and the widget update.
 */
public abstract class HabitizerNotificationReceiver extends BroadcastReceiver{

    /**
     * Each request code keeps its PendingIntent separate from the others; OPEN_CHECK + 1 and
     * OPEN_TEST + 1 are the codes for the delete intents of the two follow-up notifications.
     */
    private static final int OK_CODE = 111;

    private static final int NO_CODE = 222;

    private static final int DISMISS_CODE = 333;

    private static final int OPEN_CHECK = 444;

    private static final int OPEN_TEST = 555;

    /**
     * Fallback sound URI, used when the user's sound preference has no value.
     */
    private static final String SYSTEM_NOTIFICATION_SOUND = "content://settings/system/notification_sound";

    /**
     * The action strings are static and are filled by loadActionsString at the start of each
     * onReceive that has an action, so the intent-building helpers below rely on onReceive having
     * run first.
     */
    public static String CHANGE_HABITS_STATUS;

    private static String OPEN_CHECK_SCREEN;
    
    private static String SCHEDULE_NEXT_NOTIFICATION;

    private static String SET_OK;

    private static String SET_NO;

    private static String DISMISS;

    private static String NO_ACTIVE_HABITS_NOTIFICATION;

    private static String OFFER_TO_OPEN_CHECK;

    private static String ON_OFFER_TO_OPEN_CHECK_DISMISS;

    private static String ON_NO_ACTIVE_HABITS_NOTIFICATION_DISMISS;

    /**
     * Set on each onReceive and used by every builder and helper method below.
     */
    protected Context context;

    protected AbsDatabaseHelper helper;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d("DEBUG", "NRECEIVER, abstract: intent.getAction() " + intent.getAction());
        // Intents with no action are ignored.
        if (intent.getAction() != null) {
            // Must run before the comparisons, because compareTo and equals against a still-null
            // static string would fail on the first broadcast.
            loadActionsString();
            if (intent.getAction().compareTo(ON_NO_ACTIVE_HABITS_NOTIFICATION_DISMISS)==0){
                // Dismissing the no-active-habits notification passes the current hasActiveHabits
                // result to the manager; the early return skips the button handling below.
                HabitNotificationManager.getInstance(context).createNoActiveNotification(getHelper().hasActiveHabits());
                return;
            } else if (intent.getAction().compareTo(ON_OFFER_TO_OPEN_CHECK_DISMISS) == 0) {
                HabitNotificationManager.getInstance(context).createNotObservedFor3DaysNotification(getHelper(),
                        context, true, helper.hasActiveHabits());
                return;
            } else if (intent.getAction().compareTo(OFFER_TO_OPEN_CHECK) == 0) {
                NotificationManager nm;
                nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Every notification here is posted under the single id from
                // Notificator.getNotificationId, so each post replaces whatever this app is
                // showing.
                nm.notify(Notificator.getNotificationId(context), getOfferToOpenCheck());
                return;
            } else if (intent.getAction().compareTo(NO_ACTIVE_HABITS_NOTIFICATION) == 0) {
                Log.d("DEBUG", "show no active notification");
                NotificationManager nm;
                nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(Notificator.getNotificationId(context), getNoHabitsNotification());
                return;
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                HabitNotificationManager.getInstance(context).restoreNotifications(getHelper(), context);
                return;
            } else if (intent.getAction().equals(HabitNotificationManager.getShowNotificationAction(context))){
                NotificationManager nm;
                nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(Notificator.getNotificationId(context), getNotification(intent));
                return;
            }
            // The remaining branches may query the database; a SQLException is logged and the
            // broadcast ends there.
            try {
                // This is the broadcast that sendScheduleBroadcast sends at the end of this
                // method, so returning here keeps that handling from broadcasting again.
                if (intent.getAction().equals(SCHEDULE_NEXT_NOTIFICATION)) {
                    scheduleNextTime(intent.getIntExtra(HabitNotificationManager.ID, 0));
                    return;
                }

                // Dismiss falls through, so it also computes the target id and ends by requesting
                // the next notification.
                if (intent.getAction().equals(DISMISS)) {
                    closeNotification(context);
                    Log.d("NotificationReceiver", DISMISS);
                }

                // A missing HabitNotificationManager.ID extra defaults to 0, and 0 means "no
                // specific habit" (see getTargetId).
                int targetId = getTargetId(intent.getIntExtra(HabitNotificationManager.ID, 0));

                if (intent.getAction().equals(SET_OK) || intent.getAction().equals(SET_NO)) {
                    // Both buttons record that there are active habits before the habit's status
                    // is changed.
                    SharedPrefsManager.getInstance(context).updateActiveHabits(true);
                    if (intent.getAction().equals(SET_OK)) {
                        FragmentsFillToolKit.setStatus(context, targetId, Current.Status.CHECKED, getHelper());
                        closeNotification(context);
                        Log.d("NotificationReceiver", SET_OK);
                    }
                    if (intent.getAction().equals(SET_NO)) {
                        FragmentsFillToolKit.setStatus(context, targetId, Current.Status.UNCHECKED, getHelper());
                        closeNotification(context);
                        Log.d("NotificationReceiver", SET_NO);
                    }
                    // Re-arms the general daily reminder; setNotification moves it to tomorrow
                    // once every habit is checked today.
                    Notificator.setNotification(context, getHelper());
                    updateWidgets();
                }
                if (intent.getAction().equals(OPEN_CHECK_SCREEN)) {
                    // Closes the notification shade so that the check screen started next is
                    // visible.
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    context.sendBroadcast(it);
                    startCheckActivity();
                    Log.d("NotificationReceiver", OPEN_CHECK_SCREEN);
                }
                // Any action that reaches this point requests the next notification for the same
                // id. For example, OK on notification 7 broadcasts SCHEDULE_NEXT_NOTIFICATION with
                // ID 7, which matches the branch above and runs scheduleNextTime(7).
                sendScheduleBroadcast(context, intent.getIntExtra(HabitNotificationManager.ID, 0));
            } catch (SQLException e) {
                Log.e("NotificationReceiver", "Error on action button press. " + e.getMessage());
            }
        }
    }

    /**
     * Called for OPEN_CHECK_SCREEN after the shade is closed.
     */
    protected abstract void startCheckActivity();

    /**
     * The source of every DAO and hasActiveHabits call in this class; getTargetId and
     * scheduleNextTime call it more than once per broadcast.
     */
    protected abstract AbsDatabaseHelper getHelper();

    /**
     * Called after an OK or No press has changed a habit's status.
     */
    protected abstract void updateWidgets();

    /**
     * Cancels the shared-id notification and resets the stored texts, so the next reminder takes
     * the count == 0 path in getNotificationText and starts a new list.
     */
    public static void closeNotification(Context context) {
        NotificationManager nm;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(Notificator.getNotificationId(context));
        clearSharedPreferences(context);
    }

    /**
     * Writes the count as 0 and the text set as empty. The set is only touched on Jelly Bean and
     * later, matching the guard in getNotificationText.
     */
    protected static void clearSharedPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        preferences.edit().putInt(SharedPrefsManager.NOTIFICATIONS_COUNT, 0).commit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            preferences.edit().putStringSet(SharedPrefsManager.NOTIFICATION_TEXT_SET, new HashSet<String>()).commit();
        }
    }

    /**
     * The intent names only an action, so any receiver registered for SCHEDULE_NEXT_NOTIFICATION
     * gets it.
     */
    void sendScheduleBroadcast(Context context, int id) {
        Intent next = new Intent();
        next.setAction(SCHEDULE_NEXT_NOTIFICATION);
        next.putExtra(HabitNotificationManager.ID, id);
        context.sendBroadcast(next);
    }

    /**
     * Re-read from resources on each call, because the values are string resources and not
     * constants.
     */
    private void loadActionsString() {
        SET_OK = context.getString(R.string.notification_set_ok);
        SET_NO = context.getString(R.string.notification_set_no);
        DISMISS = context.getString(R.string.notification_dismiss);
        OPEN_CHECK_SCREEN = context.getString(R.string.notification_open_check);
        SCHEDULE_NEXT_NOTIFICATION = context.getString(R.string.notification_schedule_next);
        CHANGE_HABITS_STATUS = context.getString(R.string.notification_change_habit_status);
        NO_ACTIVE_HABITS_NOTIFICATION = context.getString(R.string.notification_open_test_or_add_habits);
        OFFER_TO_OPEN_CHECK = context.getString(R.string.notification_offer_to_open_check_screen);
        ON_OFFER_TO_OPEN_CHECK_DISMISS = context.getString(R.string.notification_offer_to_open_check_screen_dismiss);
        ON_NO_ACTIVE_HABITS_NOTIFICATION_DISMISS = context.getString(R.string
                .notification_open_test_or_add_habits_dismiss);
    }

    /**
     * Maps a notification id to its habit id. 0 stays 0 (no specific habit); otherwise the
     * HabitNotification is loaded by id, so notification 12 whose habit has id 3 yields 3.
     */
    int getTargetId(int notificationId) throws SQLException {
        int result;
        if (notificationId == 0){
            result =  0;
        } else {
            Dao<HabitNotification, Integer> nDao = getHelper().getNotificationDao();
            result = nDao.queryForId(notificationId).getHabit().getId();
        }
        return result;
    }

    /**
     * The habit referenced by the loaded notification is refreshed from the TargetGoal DAO, so its
     * full fields are loaded before createNotification uses them.
     */
    void scheduleNextTime(int notificationId) throws SQLException {
        Dao<HabitNotification, Integer> nDao = getHelper().getNotificationDao();
        Dao<TargetGoal, Integer> tDao = getHelper().getTargetGoalDao();
        HabitNotification notification = nDao.queryForId(notificationId);
        tDao.refresh(notification.getHabit());
        HabitNotificationManager.getInstance(context).createNotification(notification, true, getHelper());
    }

    /**
     * Tapping opens the check screen with an intent that has no ID extra, so ID 0. Dismissing
     * broadcasts ON_OFFER_TO_OPEN_CHECK_DISMISS, which onReceive passes to
     * createNotObservedFor3DaysNotification.
     */
    Notification getOfferToOpenCheck() {
        Intent dismiss = new Intent();
        dismiss.setAction(ON_OFFER_TO_OPEN_CHECK_DISMISS);
        PendingIntent pDism = PendingIntent.getBroadcast(context, OPEN_CHECK + 1, dismiss, PendingIntent
                .FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = getPredefinedNotification();
        notification.setContentIntent(getPendingForCheckScreen(new Intent())).setContentText(context.getString(R
                .string.notification_offer_to_open_check)).setDeleteIntent(pDism);
        return notification.build();
    }

    /**
     * Tapping starts the activity that handles NO_ACTIVE_HABITS_NOTIFICATION. Swiping it away
     * broadcasts ON_NO_ACTIVE_HABITS_NOTIFICATION_DISMISS back to onReceive.
     */
    Notification getNoHabitsNotification() {
        Intent it = new Intent();
        it.setAction(NO_ACTIVE_HABITS_NOTIFICATION);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, OPEN_TEST, it, PendingIntent
                .FLAG_UPDATE_CURRENT);
        Intent dism = new Intent();
        dism.setAction(ON_NO_ACTIVE_HABITS_NOTIFICATION_DISMISS);
        PendingIntent pDism = PendingIntent.getBroadcast(context, OPEN_TEST + 1, dism, PendingIntent
                .FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = getPredefinedNotification();
        notification.setContentText(context.getString(R.string.notification_no_active_habits_txt)).setContentIntent
                (pIntent).setDeleteIntent(pDism);
        return notification.build();
    }

    /**
     * Base builder shared by all three notifications: the preferred or system sound, default
     * vibration and lights, auto-cancel, the current time and the app-name title.
     */
    NotificationCompat.Builder getPredefinedNotification() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Uri sound = Uri.parse(pref.getString(context.getResources().getString(R.string.pr_sound_key),
                SYSTEM_NOTIFICATION_SOUND));
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setSmallIcon(R.drawable.ic_launcher).setSound(sound)
                .setWhen(Calendar.getInstance().getTimeInMillis()).setDefaults(Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS).setAutoCancel(true).setContentTitle(getNotificationTitle());
        return notification;
    }

    /**
     * The line count picks the buttons. For "Run" (1 line) there are OK and No buttons acting on
     * this notification's id. For "Run\nRead\n" String.split drops the trailing empty string,
     * giving 2, so "2" is shown with one button to the check screen. Each line also becomes an
     * inbox-style row.
     */
    Notification getNotification(Intent intent) {
        String notificationText = getNotificationText(intent);
        int count = notificationText.split("\n").length;
        NotificationCompat.Builder notification = getPredefinedNotification();
        notification.setContentText(notificationText).setDeleteIntent(getDeletePending(intent));
        notification.setContentIntent(getPendingForCheckScreen(intent));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification.setContentIntent(getPendingForCheckScreen(intent));
        } else if (count != 1) {
            notification.setContentInfo("" + count).addAction(R.drawable.ic_menu_accept_light, context.getString(R
                    .string.habits_check_subtitle), getPendingForCheckScreen(intent));
        } else {
            notification.addAction(R.drawable.ic_action_accept_dark, context.getString(R.string.ok),
                    getPendingForCheck(intent)).addAction(R.drawable.ic_action_cancel_dark, context.getString(R
                    .string.no), getPendingForUnchecked(intent));
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String[] lines = notificationText.split("\n");
        for (String string : lines) {
            inboxStyle.addLine(string);
        }
        notification.setStyle(inboxStyle);
        return notification.build();
    }

    /**
     * Builds the text to show. After a reset (count 0) it is the intent's "text" extra alone, with
     * count set to 1 and the text added to the stored set. Later calls merge the stored set with
     * the new text and join them with newlines, so "Run" then "Read" gives both lines (HashSet
     * order, duplicates collapse), and they raise the count. Before Jelly Bean, later calls show
     * the generic notification_text.
     */
    String getNotificationText(Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        int count = preferences.getInt(SharedPrefsManager.NOTIFICATIONS_COUNT, 0);
        StringBuilder result = new StringBuilder();
        if (count == 0) {
            result.append(intent.getStringExtra("text"));
            preferences.edit().putInt(SharedPrefsManager.NOTIFICATIONS_COUNT, ++count).commit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Copies into a new set because Android does not allow changing the set that
                // getStringSet returns.
                Set<String> texts = new HashSet<String>(1);
                texts.addAll(preferences.getStringSet(SharedPrefsManager.NOTIFICATION_TEXT_SET, new HashSet<String>(1)));
                texts.add(intent.getStringExtra("text"));
                preferences.edit().putStringSet(SharedPrefsManager.NOTIFICATION_TEXT_SET, texts).commit();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Same copy rule as above; the stored set is only read, and the new set is the one
                // written back.
                Set<String> save = new HashSet<String>();
                Set<String> stored = preferences.getStringSet(SharedPrefsManager.NOTIFICATION_TEXT_SET, new HashSet<String>());
                String[] texts = stored.toArray(new String[stored.size()]);
                Collections.addAll(save, texts);
                save.add(intent.getStringExtra("text"));
                for (String s : save) {
                    result.append(s).append("\n");
                }
                preferences.edit().putStringSet(SharedPrefsManager.NOTIFICATION_TEXT_SET, save).commit();
                preferences.edit().putInt(SharedPrefsManager.NOTIFICATIONS_COUNT, ++count).commit();
                Log.d("NotificationReceiver/getNotificationText", count+"");
            } else {
                result.append(context.getResources().getString(R.string.notification_text));
            }
        }
        Log.d("DEBUG", "NotificationReceiver/getNotificationText " + result.toString());
        return result.toString();
    }

    /**
     * OK button: broadcasts SET_OK with the source notification's id.
     */
    PendingIntent getPendingForCheck(Intent source) {
        Intent intent = new Intent();

        intent.setAction(SET_OK);
        intent.putExtra(HabitNotificationManager.ID, source.getIntExtra(HabitNotificationManager.ID, 0));
        // FLAG_CANCEL_CURRENT makes sure the button carries the current HabitNotificationManager.ID.
        // A previously issued button with this request code stops working.
        return PendingIntent.getBroadcast(context, OK_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * No button: the same as OK but with SET_NO and its own request code, so neither button
     * replaces the other.
     */
    PendingIntent getPendingForUnchecked(Intent source) {
        Intent intent = new Intent();
        intent.setAction(SET_NO);
        intent.putExtra(HabitNotificationManager.ID, source.getIntExtra(HabitNotificationManager.ID, 0));
        return PendingIntent.getBroadcast(context, NO_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Delete intent: swiping the reminder away broadcasts DISMISS with the notification's id.
     */
    PendingIntent getDeletePending(Intent source) {
        Intent intent = new Intent();
        intent.setAction(DISMISS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(HabitNotificationManager.ID, source.getIntExtra(HabitNotificationManager.ID, 0));
        return PendingIntent.getBroadcast(context, DISMISS_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Opens the activity handling CHANGE_HABITS_STATUS. Every caller shares request code
     * OPEN_CHECK, and FLAG_UPDATE_CURRENT puts the latest ID extra into the one existing
     * PendingIntent.
     */
    PendingIntent getPendingForCheckScreen(Intent source) {
        Intent intent = new Intent();
        intent.setAction(CHANGE_HABITS_STATUS);
        intent.putExtra(HabitNotificationManager.ID, source.getIntExtra(HabitNotificationManager.ID, 0));
        return PendingIntent.getActivity(context, OPEN_CHECK, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * The title is the app name.
     */
    String getNotificationTitle() {
        Log.d("DEBUG", "NRECEIVER, abstract, getNotificationTitle: " + context.getString(R.string.app_name));
        return context.getString(R.string.app_name);
    }
}
