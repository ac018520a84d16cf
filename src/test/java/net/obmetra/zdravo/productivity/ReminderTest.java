/*
 * Tests the reminders the app sets with AlarmManager and the notifications they lead to. Alarms
 * are looked up by the action or component of their saved intents with alarm, delivered by
 * broadcasting that intent with fire, and the resulting notifications are read with shown.
 * clearAlarms runs before a notification action, a dismissal or a boot broadcast, so an alarm
 * found afterwards must have been set by that step. Habits are started through the add screen
 * before any habit reminder is read.
 */
package net.obmetra.zdravo.productivity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.notifications.Notificator;
import net.obmetra.zdravo.productivity.activity.ActiveHabitsActivity;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;
import net.obmetra.zdravo.productivity.activity.CheckActivity;
import net.obmetra.zdravo.productivity.activity.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The intent of the alarm set for the action or, with a null action, for the component */
	static Intent alarm(String action, Class<?> component) {
		// Every scheduled alarm is scanned and the last match wins; with an action the intent's
		// action must equal it, otherwise its component class must, and intents with no component
		// are skipped. null means nothing matched.
		Intent found = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (action != null ? action.equals(intent.getAction())
					: intent.getComponent() != null && intent.getComponent().getClassName().equals(component.getName()))
				found = intent;
		}
		return found;
	}

	static void clearAlarms() {
		AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Each alarm is cancelled through AlarmManager by its own PendingIntent, so later lookups
		// find only alarms set after this call.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
			manager.cancel(alarm.operation);
	}

	/** Android delivers the alarm */
	static void fire(Intent intent) {
		// The alarm's intent is broadcast directly, as when its time comes.
		app().sendBroadcast(intent);
		settle();
	}

	static List<Notification> shown() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Starts the first preinstalled habit with its reminder switched on */
	static AddHabitActivity startHabitWithReminder() {
		AddHabitActivity add = AddHabitTest.openPreinstalled();
		AddHabitTest.goals(add).performItemClick(null, 1, 1);
		settle();
		((CheckBox) add.findViewById(R.id.notification_switcher)).performClick();
		add.findViewById(R.id.ok_button).performClick();
		settle();
		click(add.findViewById(R.id.add_rem_menu_bar), "Start");
		restarted();
		return add;
	}

	@Test
	public void habitReminderIsAnsweredFromTheNotificationAndRearmed() throws Exception {
		AddHabitActivity add = startHabitWithReminder();
		// The habit reminder's alarm carries the habit's text.
		Intent reminder = alarm(app().getString(R.string.notification_change_show_notification), null);
		assertEquals("Plan tomorrow in the evening", reminder.getStringExtra("text"));
		fire(reminder);
		Notification notification = shown().get(0);
		// A single reminder offers two actions.
		assertEquals(2, notification.actions.length);
		// Alarms are cleared first so the alarm found after answering shows that the answer set it
		// again.
		clearAlarms();
		// The first action answers the habit: one CHECKED row and the notification removed.
		notification.actions[0].actionIntent.send();
		settle();
		assertEquals(1, add.getDatabaseHelper().getCurrentDao().queryForEq("status", Current.Status.CHECKED).size());
		assertTrue(shown().isEmpty());
		assertNotNull(alarm(app().getString(R.string.notification_change_show_notification), null));
		// The same intent is fired again; this time the content intent opens the check screen by
		// the habit-status action.
		fire(reminder);
		shown().get(0).contentIntent.send();
		Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(app().getString(R.string.notification_change_habit_status), check.getAction());
		assertEquals(CheckActivity.class.getName(),
				app().getPackageManager().resolveActivity(check, 0).activityInfo.name);
	}

	@Test
	public void severalRemindersMergeAndDismissingRearms() throws Exception {
		startHabitWithReminder();
		Intent reminder = alarm(app().getString(R.string.notification_change_show_notification), null);
		fire(reminder);
		// A second reminder with other text merges into the first: one notification with a single
		// action and 2 in its info text.
		fire(new Intent(reminder).putExtra("text", "Read 20 pages a day"));
		Notification merged = shown().get(0);
		assertEquals(1, merged.actions.length);
		assertEquals("2", merged.extras.getString(Notification.EXTRA_INFO_TEXT));
		clearAlarms();
		// Dismissing the merged notification sets the reminder alarm again.
		merged.deleteIntent.send();
		settle();
		assertNotNull(alarm(app().getString(R.string.notification_change_show_notification), null));
	}

	@Test
	public void generalReminderFollowsTheSettingAndShowsItsText() {
		AddHabitTest.startTwoHabits();
		restarted();
		start(ActiveHabitsActivity.class);
		// The general daily reminder is the alarm aimed at Notificator; it exists once habits run
		// and the active list has opened.
		Intent daily = alarm(null, Notificator.class);
		assertNotNull(daily);
		fire(daily);
		assertEquals(app().getString(R.string.notification_text),
				shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// With the notification setting turned off, setting the notification again removes that
		// alarm.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(R.string.pr_notification_key), false).commit();
		Notificator.setNotification(app(), start(HelpActivity.class).getDatabaseHelper());
		assertNull(alarm(null, Notificator.class));
	}

	@Test
	public void promptsToCheckAndToAddHabitsAreShownAndDismissed() throws Exception {
		// With the general reminder off and no habits, opening the help screen sets the prompt to
		// add habits; its notification opens the add screen.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(R.string.pr_notification_key), false).commit();
		Robolectric.buildActivity(HelpActivity.class).setup().destroy();
		Intent addHabits = alarm(app().getString(R.string.notification_open_test_or_add_habits), null);
		fire(addHabits);
		shown().get(0).contentIntent.send();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddHabitActivity.class.getName(), app().getPackageManager().resolveActivity(open, 0).activityInfo.name);
		AddHabitTest.startTwoHabits();
		restarted();
		// Once habits exist, the help screen drops the add prompt and sets the prompt to open the
		// check screen instead.
		Robolectric.buildActivity(HelpActivity.class).setup().destroy();
		assertNull(alarm(app().getString(R.string.notification_open_test_or_add_habits), null));
		Intent offer = alarm(app().getString(R.string.notification_offer_to_open_check_screen), null);
		fire(offer);
		Notification prompt = shown().get(0);
		assertEquals(app().getString(R.string.notification_offer_to_open_check),
				prompt.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Cleared first so the alarm found after dismissing was set by the dismissal.
		clearAlarms();
		prompt.deleteIntent.send();
		settle();
		assertNotNull(alarm(app().getString(R.string.notification_offer_to_open_check_screen), null));
	}

	@Test
	public void bootSetsTheRemindersAgain() {
		startHabitWithReminder();
		clearAlarms();
		// After clearing, the boot broadcast alone must set the habit reminder again.
		fire(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(alarm(app().getString(R.string.notification_change_show_notification), null));
	}
}
