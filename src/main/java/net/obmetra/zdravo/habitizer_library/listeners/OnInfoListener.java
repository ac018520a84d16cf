package net.obmetra.zdravo.habitizer_library.listeners;

/**
 * Asks for the info screen of a habit by id.
 */
public interface OnInfoListener {
	/**
	 * Show information for a habit.
	 * @param id of current habit.
	 */
	void showHabitInfo(int id);
}
