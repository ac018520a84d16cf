package net.obmetra.zdravo.habitizer_library.listeners;

import java.io.Serializable;

/**
 * Lets a screen ask the host to switch to another fragment and pass it serializable data.
 */
public interface OnFragmentChangeListener {
	
	/**
	 * Names every fragment the host can switch to.
	 */
	enum FragmentsType {ALL_TASKS, NEW_TASK, TEST, BASE_TEST, ADD_TASK_MENU, ADD_TASK_REC, 
						ADD_TASK_USERS, ADD_TASK_ALL, HABIT_STATUS, HABIT_CHECK, ARCHIVE,
						EMPTY, ABOUT, STATUS, HELP, CREATE_HABIT, PROMO_COMPARE, PROMO_FAMILY,
						MOTIVATORS, MOTIVATORS_CONFIG, PREFERENCES, BUY_COINS}
/**
	 * Change current fragment by another specified fragment.
	 * @param fragmentsType type of fragment.
	 * @param param data which will be used by new fragment.
	 */
	void onFragmentChanged(FragmentsType fragmentsType, Serializable param);
}
