package net.obmetra.zdravo.habitizer_library.listeners;

import java.sql.SQLException;

/**
 * Adds a user-named goal and may throw if the database write fails.
 */
public interface OnNewGoalListener {
	/**
	 * Add custom goal.
	 * @param newGoalName - name of new goal.
	 * @throws SQLException if database operation fails.
	 */
	void onNewGoalAdded(String newGoalName) throws SQLException;
}
