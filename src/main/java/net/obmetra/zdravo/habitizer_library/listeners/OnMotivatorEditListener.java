package net.obmetra.zdravo.habitizer_library.listeners;

import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;

/**
 * Receives the motivator after the edit dialog.
 */
public interface OnMotivatorEditListener {
	/**
	 * Callback on edit motivator dialog.
	 * @param m Motivator object after edit dialog.
	 */
	void onMotivatorEdit(Motivator m);
}
