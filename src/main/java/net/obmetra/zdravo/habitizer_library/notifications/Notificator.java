/*
 * Shows a once-a-day general reminder and keeps it coming back through AlarmManager.
 * setNotification takes the saved "hours:minutes" time and moves it to tomorrow if that time has
 * passed or all habits are checked today. It then moves on to the first active weekday and arms an
 * alarm. The alarm comes back to onReceive, which posts the reminder under the shared id and
 * re-arms the alarm 24 hours later. cancelNotification removes both the alarm and the posted
 * reminder, and errorCheck calls it when the general reminder is off or no habits are active.
 */
package net.obmetra.zdravo.habitizer_library.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

/**
 * Receiver which is used to show one-day notifications when not all app's habits marked as 'checked' or 'unchecked'.
 * Uses AlarmManager to re-show notifications
 */
public class Notificator extends BroadcastReceiver {

    /**
     * Extra keys carried by the alarm intent.
     */
    private static final String TITLE = "title";

    private static final String TEXT = "text";

    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DEBUG", "Notificator onReceive " + intent.getAction());
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent it = new Intent();
        // Tapping opens the same CHANGE_HABITS_STATUS activity as the receiver's check-screen
        // intent.
        it.setAction(context.getResources().getString(R.string.notification_change_habit_status));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Log.d("DEBUG", "Notificator action: " + it.getAction());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Uri sound = Uri.parse(pref.getString(context.getResources().getString(R.string.pr_sound_key),
                "content://settings/system/notification_sound"));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra(TEXT))
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setSound(sound)
                .setContentIntent(PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = builder.build();
        // The posted reminder goes away when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(getNotificationId(context), notification);
        // Re-arms the alarm exactly one day from now, keeping the same title and text.
        showNotification(context, intent.getStringExtra(TITLE), intent.getStringExtra(TEXT),
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    /**
     * Request code 0 with the same component gives one matching PendingIntent; extras do not count
     * in that match. So each call replaces the earlier alarm instead of adding one.
     */
    private static void showNotification(Context context, String title, String text, long showAt) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Notificator.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(TEXT, text);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, showAt, pi);
    }

    /**
     * Builds an intent equal to the scheduled one (same component, code 0, extras ignored) so that
     * am.cancel matches the pending alarm.
     */
    public static void cancelNotification(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Notificator.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            am.cancel(pi);
        } catch (Exception e) {
            Log.e("Notificator", "AlarmManager update was not canceled. " + e.toString());
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(getNotificationId(context));
    }

    /**
     * Example: time "21:30" read at 22:00 on a Monday gives Tuesday 21:30, and if Tuesday is
     * inactive, Wednesday. The active array is indexed by TargetGoal.getNumOfDay(...) minus one,
     * and the loop ends only if at least one day is active.
     */
    public static void setNotification(Context context, AbsDatabaseHelper helper) {
        SharedPrefsManager spManager = SharedPrefsManager.getInstance(context);
        if (!errorCheck(spManager, context)) {
            String[] timeParts = spManager.getGeneralNotificationTime().split(":");
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
            cal.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (cal.getTimeInMillis() < System.currentTimeMillis() || FragmentsFillToolKit.isAllCheckedUpToday(helper))
                cal.add(Calendar.DAY_OF_MONTH, 1);
            boolean[] active = spManager.getActiveNotificationDays();
            while (!active[TargetGoal.getNumOfDay(cal.get(Calendar.DAY_OF_WEEK)) - 1])
                cal.add(Calendar.DAY_OF_MONTH, 1);
            String title = context.getResources().getString(R.string.app_name);
            String text = context.getResources().getString(R.string.notification_text);
            showNotification(context, title, text, cal.getTimeInMillis());
        }
    }

    /**
     * Read from an integer resource and shared by both receivers, so their posts replace each
     * other.
     */
    public static int getNotificationId(Context context) {
        Log.d("DEBUG", "Notificator getID: " + context.getResources().getInteger(R.integer.notification_id));
        return context.getResources().getInteger(R.integer.notification_id);
    }

    /**
     * Returns true when no reminder should be set, after cancelling the alarm and notification and
     * clearing the stored texts.
     */
    private static boolean errorCheck(SharedPrefsManager spManager, Context context) {
        boolean result;
        if (!spManager.isGeneralNotificationOn() || !spManager.hasActiveHabits()) {
            cancelNotification(context);
            HabitizerNotificationReceiver.clearSharedPreferences(context);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
