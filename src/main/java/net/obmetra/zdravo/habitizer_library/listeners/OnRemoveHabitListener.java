package net.obmetra.zdravo.habitizer_library.listeners;

import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;

/**
 * Asks for a displayed habit to be removed.
 */
public interface OnRemoveHabitListener {
	/**
	 * Remove current habit.
	 * @param c current streak to remove.
	 */
	void removeHabit(DisplayCurrent c);
}
