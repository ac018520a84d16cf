package net.obmetra.zdravo.productivity;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.GridView;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.productivity.activity.ActiveHabitsActivity;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;
import net.obmetra.zdravo.productivity.ui.fragments.HabitPreviewFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddHabitTest extends AppTest {

	static Fragment shown(AddHabitActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.list_reminders);
	}

	/** Opens the goal at the flat position of the preinstalled list in its preview and accepts it */
	static void pickGoal(AddHabitActivity add, int flatPosition) {
		ExpandableListView goals = (ExpandableListView) add.findViewById(R.id.expandableGoalsList);
		goals.performItemClick(null, flatPosition, flatPosition);
		settle();
		assertTrue(shown(add) instanceof HabitPreviewFragment);
		add.findViewById(R.id.ok_button).performClick();
		settle();
	}

	@Test
	public void preinstalledHabitsStartThroughThePreview() throws Exception {
		AddHabitActivity add = start(AddHabitActivity.class);
		add.findViewById(R.id.btn_fr_add_rem_preinstalled).performClick();
		settle();
		ExpandableListView goals = (ExpandableListView) add.findViewById(R.id.expandableGoalsList);
		assertEquals(4, goals.getExpandableListAdapter().getGroupCount());
		goals.performItemClick(null, 0, 0);
		settle();
		pickGoal(add, 1);
		pickGoal(add, 2);
		goals = (ExpandableListView) add.findViewById(R.id.expandableGoalsList);
		assertEquals(2, goals.getCheckedItemCount());
		add.findViewById(R.id.new_rem_bottom_bar_button).performClick();
		settle();
		List<TargetGoal> targets = add.getDatabaseHelper().getTargetGoalDao().queryForAll();
		assertEquals(2, targets.size());
		assertTrue(prefs().hasActiveHabits());
		assertEquals(add.getString(R.string.action_restart_app), restarted().getAction());
		ActiveHabitsActivity active = start(ActiveHabitsActivity.class);
		assertEquals(2, ((GridView) active.findViewById(R.id.list)).getAdapter().getCount());
	}
}
