package net.obmetra.zdravo.habitizer_library.listeners;

import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;

/**
 * Edit, select and remove actions for a motivator.
 */
public interface OnMotivatorActionListener {
	/**
	 * Edit a motivator.
	 * @param m Motivator object.
	 */
	void editMotivator(Motivator m);
	
	/**
	 * Select a motivator.
	 * @param m Motivator object.
	 */
	void selectMotivator(Motivator m);
	
	/**
	 * Remove a motivator.
	 * @param m Motivator object.
	 */
	void removeMotivator(Motivator m);
}
