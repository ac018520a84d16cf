package net.obmetra.zdravo.habitizer_library.listeners;

import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;

/**
 * Actions a habit row can request, each given the displayed habit.
 */
public interface OnHabitActionListener {
	/**
	 * Share habit's info.
	 * @param c - current habit's information.
	 */
	void shareHabit(DisplayCurrent c);
	
	/**
	 * Stop habit.
	 * @param c - current habit's information.
	 */
	void stopHabit(DisplayCurrent c);
	
	/**
	 * Show info for particular habit.
	 * @param c - current habit's information.
	 */
	void onInfo(DisplayCurrent c);
	
	/**
	 * Remove habit from main list.
	 * @param c - current habit's information.
	 */
	void removeHabit(DisplayCurrent c);
	
	/**
	 * Launch motivator's action for current habit.
	 * @param c - current habit's information.
	 */
	void motivatorAction(DisplayCurrent c);
}
