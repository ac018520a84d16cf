package net.obmetra.zdravo.habitizer_library.listeners;

import android.view.View;
import android.widget.AdapterView;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;

/**
 * Callbacks for editing a listed habit or starting one from a stored goal id or from a user-built
 * goal.
 */
public interface OnCreateHabitListener {
	/**
	 * Edit a habit selected from the list.
	 * @param parent Adapter view on which item was clicked.
	 * @param view clicked item view.
	 * @param position position of the item in the list.
	 * @param id id of the item.
	 */
	void onEditHabit(AdapterView<?> parent, View view, int position, long id);
	
	/**
	 * Create a habit for a goal.
	 * @param id - selected local goal id.
	 */
	void onAddHabit(long id);
	
	/**
	 * Create a habit for a goal.
	 * @param goal - custom goal created and filled by user.
	 */
	void onAddHabit(Goal goal);
}
