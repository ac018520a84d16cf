package net.obmetra.zdravo.habitizer_library.listeners;

/**
 * Notified when a dialog is being closed.
 */
public interface OnCloseDialogListener {
	/**
	 * Closing some dialog.
	 */
	void onCloseDialog();
}
