package net.obmetra.zdravo.habitizer_library.listeners;

import java.util.HashMap;
import java.util.List;

/**
 * Receives several goals at once, each as a map of its values.
 */
public interface OnAddGoalsListener {
	/**
	 * Add multiple goals.
	 * @param vals - values for goals to add.
	 */
	void onAddGoals(List<HashMap<String, Object>> vals);
}
