/*
 * Robolectric tests of adding habits in the lite build: preinstalled goals accepted through their
 * preview, custom habits, lite limits, sharing, state across recreation and reloads after leaving.
 * The static helpers chain in order: openPreinstalled, then pickGoal for each flat list position,
 * then the "Start" button. startTwoHabits runs that chain for ActiveHabitsTest.
 */
package net.obmetra.zdravo.productivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ToggleButton;
import android.view.View;
import android.view.ViewGroup;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.PromoTableFragment;
import net.obmetra.zdravo.productivity.activity.ActiveHabitsActivity;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;
import net.obmetra.zdravo.productivity.activity.StatusActivity;
import net.obmetra.zdravo.productivity.ui.fragments.HabitPreviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddHabitTest extends AppTest {

	/**
	 * The add-habit screens replace each other in list_reminders, so this is the one now shown.
	 */
	static Fragment shown(AddHabitActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.list_reminders);
	}

	static ExpandableListView goals(AddHabitActivity add) {
		return (ExpandableListView) add.findViewById(R.id.expandableGoalsList);
	}

	/** Opens the preinstalled habits with their first group */
	static AddHabitActivity openPreinstalled() {
		AddHabitActivity add = start(AddHabitActivity.class);
		add.findViewById(R.id.btn_fr_add_rem_preinstalled).performClick();
		settle();
		// Flat position 0 is the first group header; expanding it puts that group's goals at
		// positions 1, 2 and on, which pickGoal uses.
		goals(add).performItemClick(null, 0, 0);
		settle();
		return add;
	}

	/** Opens the goal at the flat position in its preview and accepts it */
	static void pickGoal(AddHabitActivity add, int flatPosition) {
		goals(add).performItemClick(null, flatPosition, flatPosition);
		settle();
		// Each goal must open in the preview first; its ok_button accepts the goal and checks it
		// in the list.
		assertTrue(shown(add) instanceof HabitPreviewFragment);
		add.findViewById(R.id.ok_button).performClick();
		settle();
	}

	/** Starts the first two preinstalled habits as the app does */
	static void startTwoHabits() {
		AddHabitActivity add = openPreinstalled();
		pickGoal(add, 1);
		pickGoal(add, 2);
		// The menu-bar button is found by its shown text, so a new label breaks the helper.
		click(add.findViewById(R.id.add_rem_menu_bar), "Start");
	}

	@Test
	public void preinstalledHabitsStartThroughThePreview() throws Exception {
		AddHabitActivity add = openPreinstalled();
		assertEquals(4, goals(add).getExpandableListAdapter().getGroupCount());
		pickGoal(add, 1);
		pickGoal(add, 2);
		assertEquals(2, goals(add).getCheckedItemCount());
		click(add.findViewById(R.id.add_rem_menu_bar), "Start");
		assertEquals(2, add.getDatabaseHelper().getTargetGoalDao().queryForAll().size());
		assertTrue(prefs().hasActiveHabits());
		Intent restart = restarted();
		assertEquals(add.getString(R.string.action_restart_app), restart.getAction());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// Masking keeps only the three flags: the check passes when all of them are set, whatever
		// other flags the intent has.
		assertEquals(flags, restart.getFlags() & flags);
		ActiveHabitsActivity active = start(ActiveHabitsActivity.class);
		assertEquals(2, ((GridView) active.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void backOverThePreviewReturnsToTheList() {
		AddHabitActivity add = openPreinstalled();
		goals(add).performItemClick(null, 1, 1);
		settle();
		add.onBackPressed();
		settle();
		assertFalse(add.isFinishing());
		// Back from the preview keeps the activity open; entry is expected at 2 and getFragment()
		// at the fragment now shown.
		assertEquals(2, add.entry);
		assertSame(shown(add), add.getFragment());
	}

	@Test
	public void liteLimitsGroupsActiveHabitsAndWeeks() {
		AddHabitActivity add = openPreinstalled();
		// Group 3 is the last of four; its flat position is computed because the expanded first
		// group moves it down by its goals.
		int lastGroup = goals(add).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3));
		goals(add).performItemClick(null, lastGroup, lastGroup);
		settle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.list_table));
		// In lite this group is locked: the promo table shows in a dialog and the group stays
		// closed.
		assertFalse(goals(add).isGroupExpanded(3));
		goals(add).performItemClick(null, 1, 1);
		settle();
		add.findViewById(R.id.habit_scheme).performClick();
		net.simonvt.numberpicker.NumberPicker weeks = (net.simonvt.numberpicker.NumberPicker)
				ShadowDialog.getLatestDialog().findViewById(R.id.preference_number_picker);
		assertEquals(1, weeks.getMinValue());
		// habit_scheme opens a weeks picker that lite limits to 1 through 3.
		assertEquals(3, weeks.getMaxValue());
		add.findViewById(R.id.ok_button).performClick();
		settle();
		pickGoal(add, 2);
		pickGoal(add, 3);
		goals(add).performItemClick(null, 4, 4);
		settle();
		goals(add).performItemClick(null, 5, 5);
		settle();
		assertFalse(shown(add) instanceof HabitPreviewFragment);
		// After three goals are accepted, clicks at positions 4 and 5 must leave no preview shown
		// and the promo table in the latest dialog.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.list_table));
	}

	@Test
	public void customHabitIsCreatedAndStartedAfterAnEmptyName() throws Exception {
		AddHabitActivity add = start(AddHabitActivity.class);
		add.findViewById(R.id.btn_fr_add_rem_users).performClick();
		settle();
		assertTrue(shown(add) instanceof HabitPreviewFragment);
		add.findViewById(R.id.ok_button).performClick();
		settle();
		// ok with an empty name shows the fill-in toast; the name is then typed into the same
		// preview.
		assertEquals(add.getString(R.string.toast_fill_in_the_field), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.habit_status_brief)).setText("Walk to work");
		add.findViewById(R.id.ok_button).performClick();
		settle();
		List<Goal> custom = add.getDatabaseHelper().getGoalDao().queryForEq(Goal.GOAL_CUSTOM, true);
		assertEquals("Walk to work", custom.get(0).getText());
		assertEquals("custom", custom.get(0).getCategory().getKey());
		assertTrue(custom.get(0).isActive());
		// The custom goal gets the typed text, the "custom" category and active state, and the app
		// restarts as it does after preinstalled habits.
		assertEquals(add.getString(R.string.action_restart_app), restarted().getAction());
	}

	@Test
	public void recommendedShowsThePromoInLite() {
		AddHabitActivity add = start(AddHabitActivity.class);
		add.findViewById(R.id.btn_fr_add_rem_recommended).performClick();
		settle();
		assertTrue(shown(add) instanceof PromoTableFragment);
	}

	@Test
	public void shareSendsTheCheckedGoalsAsANumberedList() {
		AddHabitActivity add = openPreinstalled();
		pickGoal(add, 1);
		pickGoal(add, 2);
		click(add.findViewById(R.id.add_rem_menu_bar), "Share");
		Intent chooser = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The chooser wraps a text intent whose text numbers the checked goals as 1) and 2).
		assertTrue(text, text.contains("1) Plan tomorrow in the evening") && text.contains("2) Check e-mail twice a day"));
	}

	@Test
	public void liteKeepsFiveCustomHabits() throws Exception {
		AddHabitActivity add = null;
		for (int i = 1; i <= 6; i++) {
			add = start(AddHabitActivity.class);
			add.findViewById(R.id.btn_fr_add_rem_users).performClick();
			settle();
			if (!(shown(add) instanceof HabitPreviewFragment)) {
				// When the users button does not leave a preview shown, the add-custom menu item
				// opens it.
				shadowOf(add).clickMenuItem(R.id.menu_new_reminder_add_custom);
				settle();
			}
			// Round 6 stops before typing a name, so five custom goals are saved and the sixth try
			// must show the promo dialog instead of a preview.
			if (i == 6)
				break;
			((EditText) add.findViewById(R.id.habit_status_brief)).setText("Own habit " + i);
			add.findViewById(R.id.ok_button).performClick();
			settle();
		}
		assertEquals(5, add.getDatabaseHelper().getGoalDao().queryForEq(Goal.GOAL_CUSTOM, true).size());
		assertFalse(shown(add) instanceof HabitPreviewFragment);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.list_table));
	}
	@Test
	public void rotationKeepsThePreviewDaysAndTheNotSavedQuestion() throws Exception {
		ActivityController<AddHabitActivity> controller = Robolectric.buildActivity(AddHabitActivity.class).setup();
		settle();
		controller.get().findViewById(R.id.btn_fr_add_rem_preinstalled).performClick();
		settle();
		goals(controller.get()).performItemClick(null, 0, 0);
		settle();
		goals(controller.get()).performItemClick(null, 1, 1);
		settle();
		((ViewGroup) controller.get().findViewById(R.id.select_day_layout)).getChildAt(0).performClick();
		controller.recreate();
		settle();
		ViewGroup days = (ViewGroup) controller.get().findViewById(R.id.select_day_layout);
		// The toggle sits one level down in the first child; after recreate it reads unchecked,
		// the state set before.
		assertFalse(((ToggleButton) ((ViewGroup) days.getChildAt(0)).getChildAt(0)).isChecked());
		controller.get().findViewById(R.id.ok_button).performClick();
		settle();
		controller.get().onBackPressed();
		settle();
		controller.recreate();
		settle();
		// Back after ok asks whether to save, in a DialogFragment tagged "dialog"; as a fragment
		// it is restored by the second recreate, and its positive button saves one TargetGoal.
		DialogFragment question = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, controller.get().getDatabaseHelper().getTargetGoalDao().queryForAll().size());
	}

	@Test
	public void aListLeftWhileLoadingLoadsAgainOnReturn() {
		ActivityController<AddHabitActivity> controller = Robolectric.buildActivity(AddHabitActivity.class).setup();
		settle();
		controller.get().findViewById(R.id.btn_fr_add_rem_preinstalled).performClick();
		// The main looper is not settled before the stop, so the preinstalled list has not
		// finished loading when the activity is stopped; after restart it must load again and show
		// four groups.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		controller.pause().stop();
		settle();
		controller.restart().resume();
		settle();
		assertEquals(4, goals(controller.get()).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void statisticsShowTheirChartsOnceThereIsData() {
		ActivityController<StatusActivity> status = Robolectric.buildActivity(StatusActivity.class).setup();
		settle();
		assertEquals(View.GONE, status.get().findViewById(R.id.fr_status_graphics).getVisibility());
		assertEquals(View.GONE, status.get().findViewById(R.id.fr_status_lay_hab_count).getVisibility());
		status.pause().stop();
		startTwoHabits();
		restarted();
		// Row 2 of the card menu stops the first habit, giving StatusActivity a FAILS row to
		// chart.
		ActiveHabitsTest.cardMenu(start(ActiveHabitsActivity.class), 0, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		status.restart().resume();
		settle();
		// The charts and habit count, hidden while there were no habits, show after resume, so the
		// stopped screen reads the data again when it comes back.
		assertEquals(View.VISIBLE, status.get().findViewById(R.id.fr_status_graphics).getVisibility());
		assertEquals(View.VISIBLE, status.get().findViewById(R.id.fr_status_lay_hab_count).getVisibility());
	}
}
