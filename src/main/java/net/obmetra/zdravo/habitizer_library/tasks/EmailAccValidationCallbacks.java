/*
 * Callbacks that report the start, result, cancellation and progress of an email account
 * validation.
 */
package net.obmetra.zdravo.habitizer_library.tasks;

public interface EmailAccValidationCallbacks {
	public void onPreEmailValidation();
	public void onPostEmailValidation(boolean valid);
	public void onEmailValidationCancel();
	
	public void onEmailValidationProgressUpdate(int progress);
}
