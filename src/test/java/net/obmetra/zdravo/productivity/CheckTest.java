/*
 * Drives the habit check screen end to end and provides helpers that other test classes reuse to
 * start habits, backdate them and answer checks. startThreeHabits and AddHabitTest.startTwoHabits
 * set habits up through the add screen, and startedDaysAgo rewrites their stored start dates in
 * the database. answer followed by closeDialogs plays one day of checking and collects the text of
 * each dialog that appears. The week test runs that pair seven times on one check screen, so a
 * one-week habit reaches its end inside the loop.
 */
package net.obmetra.zdravo.productivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;
import net.obmetra.zdravo.productivity.activity.CheckActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CheckTest extends AppTest {

	/** Starts the first three preinstalled habits, the first one for one week only */
	static void startThreeHabits() {
		AddHabitActivity add = AddHabitTest.openPreinstalled();
		// Position 1 picks the first preinstalled goal; the week count set next applies to it
		// alone, since goals 2 and 3 are picked only after its OK.
		AddHabitTest.goals(add).performItemClick(null, 1, 1);
		settle();
		add.findViewById(R.id.habit_scheme).performClick();
		// The scheme click shows a number-picker dialog; a value of 1 gives this habit a single
		// week, which is what lets the week test finish it.
		AlertDialog weeks = (AlertDialog) ShadowDialog.getLatestDialog();
		((net.simonvt.numberpicker.NumberPicker) weeks.findViewById(R.id.preference_number_picker)).setValue(1);
		weeks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		add.findViewById(R.id.ok_button).performClick();
		settle();
		AddHabitTest.pickGoal(add, 2);
		AddHabitTest.pickGoal(add, 3);
		click(add.findViewById(R.id.add_rem_menu_bar), "Start");
		restarted();
	}

	/** Moves the start of every habit the given number of days back */
	static void startedDaysAgo(AbsDatabaseHelper helper, int days) throws Exception {
		// Only the calendar date moves back; each habit keeps its own time of day. Example: days =
		// 6 run on the 10th at 15:00 turns a start at 09:30 into the 4th at 09:30. Calendar.add
		// rolls over month and year ends.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -days);
		// Only rows still in status STARTED are moved; rows in any other status keep their dates.
		for (Current current : helper.getCurrentDao().queryForEq("status", Current.Status.STARTED)) {
			Calendar date = Calendar.getInstance();
			date.setTime(current.getDate());
			date.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
			current.setDate(date.getTime());
			helper.getCurrentDao().update(current);
		}
	}

	/** Answers each row of the check screen, yes where the answer is true, and accepts */
	static void answer(CheckActivity check, boolean... yes) {
		ListView rows = (ListView) check.findViewById(R.id.habit_check_list);
		// The number of answers must match the rows exactly, so an extra or missing habit fails
		// here instead of being answered wrongly.
		assertEquals(yes.length, rows.getAdapter().getCount());
		// Each row view comes straight from the adapter with no recycled view, so the click does
		// not depend on which rows the ListView has laid out as children.
		for (int i = 0; i < yes.length; i++)
			rows.getAdapter().getView(i, null, rows).findViewById(yes[i] ? R.id.habit_check_yes : R.id.habit_check_no).performClick();
		// All answers are submitted together through the menu action, after every row has been
		// clicked.
		shadowOf(check).clickMenuItem(R.id.habit_action_check);
		settle();
	}

	/** Closes the dialogs on screen and gives their messages */
	static List<String> closeDialogs() {
		List<String> messages = new ArrayList<String>();
		// The shown list is copied because confirming one dialog can show another; dialogs opened
		// during this loop are left for the next call. Only AlertDialogs still showing are
		// handled, and a missing message is recorded as the text "null".
		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs()))
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				settle();
			}
		return messages;
	}

	@Test
	public void checkStoresYesAndNoAndShowsAMotivation() throws Exception {
		AddHabitTest.startTwoHabits();
		restarted();
		CheckActivity check = start(CheckActivity.class);
		// First habit yes, second no, giving one CHECKED and one UNCHECKED row.
		answer(check, true, false);
		AbsDatabaseHelper helper = check.getDatabaseHelper();
		assertEquals(1, helper.getCurrentDao().queryForEq("status", Current.Status.CHECKED).size());
		assertEquals(1, helper.getCurrentDao().queryForEq("status", Current.Status.UNCHECKED).size());
		assertTrue(check.isFinishing());
		// Any one of these texts on screen satisfies the check.
		List<String> motivations = Arrays.asList("Small steps every day.", "Keep going, you are doing well!", "Every checked day counts.");
		boolean shown = false;
		for (String text : motivations)
			shown |= find(check.getWindow().getDecorView(), text) != null;
		assertTrue(shown);
	}

	@Test
	public void aWeekOfChecksFinishesRestartsAndPraises() throws Exception {
		startThreeHabits();
		AbsDatabaseHelper helper = start(CheckActivity.class).getDatabaseHelper();
		// The helper comes from a first check screen; the screen used below opens only after the
		// dates are moved back.
		startedDaysAgo(helper, 6);
		CheckActivity check = start(CheckActivity.class);
		List<String> messages = new ArrayList<String>();
		for (int day = 0; day < 7; day++) {
			// The second habit gets no when day % 3 == 0, that is on days 0, 3 and 6, three misses
			// out of seven; the first and third get yes every time.
			answer(check, true, day % 3 != 0, true);
			messages.addAll(closeDialogs());
		}
		// The first TargetGoal is the one-week habit; its goal is refreshed from the database
		// before isActive is read.
		TargetGoal finished = helper.getTargetGoalDao().queryForAll().get(0);
		helper.getGoalDao().refresh(finished.getGoal());
		assertFalse(finished.getGoal().isActive());
		// One habit ended successfully and the other two restarted their week.
		assertEquals(1, helper.getCurrentDao().queryForEq("status", Current.Status.SUCCESSFULLY).size());
		assertEquals(2, helper.getCurrentDao().queryForEq("status", Current.Status.RESTART_WEEK).size());
		assertTrue(messages.toString(), messages.contains(check.getString(R.string.dialog_week_end_negative)));
		assertTrue(messages.toString(), messages.contains(check.getString(R.string.dialog_finish_habit_message)));
		// The positive week-end text is looked for inside the joined messages rather than as one
		// whole message.
		assertTrue(messages.toString(), messages.toString().contains(check.getString(R.string.dialog_week_end_positive_f)));
	}
}
