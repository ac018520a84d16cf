/*
 * Robolectric tests of the active-habits screen, each starting from two preinstalled habits
 * started through the add-habit flow. The tests drive the card grid, the action bar, the options
 * menu and each card's popup menu, then check the Current rows saved in the database and the
 * activity started next. cards and cardMenu are static so AddHabitTest can reuse them.
 */
package net.obmetra.zdravo.productivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.PromoTableFragment;
import net.obmetra.zdravo.productivity.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActiveHabitsTest extends AppTest {

	@Before
	public void twoHabits() {
		AddHabitTest.startTwoHabits();
		// Starting habits restarts the app through the application; restarted() takes that pending
		// intent off the queue so it is not read as a later start.
		restarted();
	}

	static GridView cards(BaseActivity activity) {
		return (GridView) activity.findViewById(R.id.list);
	}

	@Test
	public void activeListOpensTheCheckAndTheDetails() {
		ActiveHabitsActivity active = start(ActiveHabitsActivity.class);
		assertEquals(2, cards(active).getAdapter().getCount());
		active.getSupportActionBar().getCustomView().findViewById(R.id.ab_menu_parent).performClick();
		assertEquals(CheckActivity.class.getName(), next(active));
		// Tapping the first card's item opens its details with the habit in the "target" extra.
		cards(active).getChildAt(0).findViewById(R.id.item).performClick();
		Intent details = shadowOf(active).getNextStartedActivity();
		assertEquals(HabitStatusActivity.class.getName(), details.getComponent().getClassName());
		assertNotNull(details.getSerializableExtra("target"));
	}

	@Test
	public void menuRestartsAll() throws Exception {
		ActiveHabitsActivity active = start(ActiveHabitsActivity.class);
		shadowOf(active).clickMenuItem(R.id.all_rem_restart_all);
		settle();
		// The action needs confirmation: the first settle lets the dialog appear, and the second
		// runs the work the positive button queues.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Each of the two habits gets a Current row with status RESTART.
		List<Current> restarts = active.getDatabaseHelper().getCurrentDao().queryForEq("status", Current.Status.RESTART);
		assertEquals(2, restarts.size());
	}

	/** Picks a row of a card's popup menu: share, delete or stop */
	static void cardMenu(BaseActivity activity, int card, int row) {
		cards(activity).getChildAt(card).findViewById(R.id.expand_buttons).performClick();
		settle();
		// Robolectric records the last popup window on the application's shadow, which is where
		// the card's menu is found.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView()).performItemClick(null, row, row);
		settle();
	}

	@Test
	public void cardMenuSharesStopsAndShowsThePromoForDelete() throws Exception {
		ActiveHabitsActivity active = start(ActiveHabitsActivity.class);
		cardMenu(active, 0, 0);
		Intent share = shadowOf(active).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		cardMenu(active, 0, 1);
		// Delete does not remove the habit here: the promo table replaces list_reminders, and back
		// leaves it.
		assertTrue(active.getSupportFragmentManager().findFragmentById(R.id.list_reminders) instanceof PromoTableFragment);
		active.onBackPressed();
		settle();
		cardMenu(active, 0, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Stopping, once confirmed, marks one Current as FAILS and drops that card, leaving one of
		// two.
		assertEquals(1, active.getDatabaseHelper().getCurrentDao().queryForEq("status", Current.Status.FAILS).size());
		assertEquals(1, cards(active).getAdapter().getCount());
	}

	@Test
	public void finishAllArchivesEveryHabitAndTheEmptyListOpensAddHabit() throws Exception {
		ActiveHabitsActivity active = start(ActiveHabitsActivity.class);
		// fragment_container stays hidden while there are cards.
		assertEquals(View.GONE, active.findViewById(R.id.fragment_container).getVisibility());
		shadowOf(active).clickMenuItem(R.id.all_rem_finish_all);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(2, active.getDatabaseHelper().getCurrentDao().queryForEq("status", Current.Status.FAILS).size());
		// With no habits left the screen starts AddHabitActivity and finishes itself.
		assertEquals(AddHabitActivity.class.getName(), next(active));
		assertTrue(active.isFinishing());
	}

	@Test
	public void leavingRightAfterFinishingAllStopsWaitingForTheEmptyList() {
		ActivityController<ActiveHabitsActivity> controller = Robolectric.buildActivity(ActiveHabitsActivity.class).setup();
		settle();
		shadowOf(controller.get()).clickMenuItem(R.id.all_rem_finish_all);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the list is shown empty, and the screen is left before the wait for open dialogs ends
		ShadowLooper.idleMainLooper();
		// Only idleMainLooper ran, so delayed work is still queued when the activity is destroyed;
		// the final settle runs it, and no next activity may be started.
		controller.pause().stop().destroy();
		settle();
		assertNull(next(controller.get()));
	}
}
