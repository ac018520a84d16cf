package net.obmetra.zdravo.habitizer_library.model;

import net.obmetra.zdravo.habitizer_library.ui.widgets.test.QuestionNumberPicker;

/**
 * Called when the user switches measurement system: first set the new system, then rebuild the
 * measurement row for it.
 */
public interface OnChangeMesaurementSystemListener {
	/**
	 * Change measurement system for user.
	 * 
	 * @param measures Measure system enum.
	 */
	void setSystem(QuestionNumberPicker.Measures measures);
	
	/**
	 * Regenerate row of measurement after system change.
	 * 
	 * @param measures Measure system enum.
	 */
	void regenerate(QuestionNumberPicker.Measures measures);
	
}
