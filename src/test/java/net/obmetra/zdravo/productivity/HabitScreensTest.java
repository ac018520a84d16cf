/*
 * Builds one shared history through the real screens, then checks the habit details, statistics
 * and archive screens against it. The setup starts three habits, moves their start six days back,
 * answers seven days of checks and stops the second habit, leaving one finished, one failed and
 * one active habit for every test. details opens the details screen for a stored TargetGoal by
 * passing it as the "target" extra. Results are read both from views and from the database helper
 * kept in the field.
 */
package net.obmetra.zdravo.productivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.PromoTableFragment;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.productivity.activity.*;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Details, statistics and archive of habits made through the app: one finished, one stopped, one active */
public class HabitScreensTest extends AppTest {

	/**
	 * Database helper of the first check screen, set in the setup and used by every test to query
	 * stored rows.
	 */
	AbsDatabaseHelper helper;

	@Before
	public void finishedStoppedAndActive() throws Exception {
		CheckTest.startThreeHabits();
		helper = start(CheckActivity.class).getDatabaseHelper();
		CheckTest.startedDaysAgo(helper, 6);
		CheckActivity check = start(CheckActivity.class);
		for (int day = 0; day < 7; day++) {
			// The first two habits get yes every day; the third misses only the last day, day 6.
			CheckTest.answer(check, true, true, day != 6);
			CheckTest.closeDialogs();
		}
		// Index 1 is the second habit; stopping it and confirming the dialog makes it the failed
		// one.
		HabitStatusActivity details = details(1);
		shadowOf(details).clickMenuItem(R.id.habit_status_action_stop);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The details of the habit started at the given place, opened as the active list does */
	HabitStatusActivity details(int index) throws Exception {
		// The index picks from queryForAll's order: 0 is the finished one-week habit, 1 the
		// stopped one and 2 the one still active.
		TargetGoal target = helper.getTargetGoalDao().queryForAll().get(index);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HabitStatusActivity.class).putExtra("target", target);
		return start(HabitStatusActivity.class, intent);
	}

	@Test
	public void detailsShowTheHabitItsWeeksAndItsChart() throws Exception {
		HabitStatusActivity details = details(2);
		assertEquals("Start work at a fixed time", ((TextView) details.findViewById(R.id.habit_status_brief)).getText().toString());
		assertTrue(((TableLayout) details.findViewById(R.id.habit_status_grid_view)).getChildCount() > 0);
		assertTrue(((ViewGroup) details.findViewById(R.id.chart)).getChildAt(0) instanceof GraphicalView);
		// The switch is toggled twice: on, it stores one notification row and schedules an alarm;
		// off, it removes the row again.
		CheckBox reminder = (CheckBox) details.findViewById(R.id.notification_switcher);
		reminder.performClick();
		settle();
		assertEquals(1, helper.getNotificationDao().queryForAll().size());
		assertNotNull(shadowOf(details.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
		reminder.performClick();
		settle();
		assertEquals(0, helper.getNotificationDao().queryForAll().size());
		// The restart is confirmed in its dialog and leaves one Current row with status RESTART.
		shadowOf(details).clickMenuItem(R.id.habit_status_action_restart);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, helper.getCurrentDao().queryForEq("status", Current.Status.RESTART).size());
		// After deleting, the reminder list's slot holds the promotion table fragment.
		shadowOf(details).clickMenuItem(R.id.habit_status_action_delete);
		settle();
		assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.list_reminders) instanceof PromoTableFragment);
	}

	@Test
	public void stoppedHabitIsArchivedAsFailed() throws Exception {
		// Stopping the habit in the setup recorded one FAILS row, and its details show the failed
		// termination text.
		assertEquals(1, helper.getCurrentDao().queryForEq("status", Current.Status.FAILS).size());
		HabitStatusActivity details = details(1);
		assertEquals(details.getString(R.string.fragment_habit_status_termination_failed),
				((TextView) details.findViewById(R.id.habit_status_possible_termination)).getText().toString());
	}

	@Test
	public void statisticsCountTheHabitsAndOpenTheArchivePages() {
		StatusActivity status = start(StatusActivity.class);
		// One active, one successful and one failed habit, as the setup leaves them.
		assertEquals("Active (1)", ((TextView) status.findViewById(R.id.fr_status_active)).getText().toString());
		assertEquals("Successful (1)", ((TextView) status.findViewById(R.id.fr_status_success)).getText().toString());
		assertEquals("Failed (1)", ((TextView) status.findViewById(R.id.fr_status_fail)).getText().toString());
		// One success against one failure among the ended habits gives a share that contains 50.
		assertTrue(((TextView) status.findViewById(R.id.fr_status_succ_percent)).getText().toString().contains("50"));
		assertTrue(((ViewGroup) status.findViewById(R.id.fr_status_lay_hab_count)).getChildAt(0) instanceof GraphicalView);
		assertTrue(((ViewGroup) status.findViewById(R.id.fr_status_graphics)).getChildAt(0) instanceof GraphicalView);
		assertNotNull(find(status.findViewById(R.id.fr_status_root), "Check e-mail twice a day"));
		// Tapping the failed count asks for the archive opened at page 2, passed as a byte extra.
		status.findViewById(R.id.fr_status_fail).performClick();
		Intent archive = shadowOf(status).getNextStartedActivity();
		assertEquals(ArchiveActivity.class.getName(), archive.getComponent().getClassName());
		assertEquals(2, archive.getByteExtra("open page", (byte) 0));
	}

	@Test
	public void archiveHasItsTabsSortsAndOpensAPage() {
		// Built through a controller so that the same instance can receive newIntent below.
		ActivityController<ArchiveActivity> controller = Robolectric.buildActivity(ArchiveActivity.class).setup();
		settle();
		ArchiveActivity archive = controller.get();
		ViewPager pager = (ViewPager) archive.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		GridView all = (GridView) pager.getChildAt(0).findViewById(R.id.items_list);
		// The first page lists the two ended habits, the finished one and the failed one.
		assertEquals(2, all.getAdapter().getCount());
		shadowOf(archive).clickMenuItem(R.id.menu_arch_sort_name);
		// Sorting by name stores sort type 1 in the preferences.
		assertEquals(1, prefs().getSelectedSortType());
		all.getChildAt(0).findViewById(R.id.item).performClick();
		assertEquals(HabitStatusActivity.class.getName(), next(archive));
		// The new intent goes to the already open screen, so the pager read earlier moves to page
		// 2.
		controller.newIntent(new Intent(archive, ArchiveActivity.class).putExtra("open page", (byte) 2));
		assertEquals(2, pager.getCurrentItem());
		archive.onBackPressed();
		assertTrue(archive.isFinishing());
	}
}
