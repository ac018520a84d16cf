package net.obmetra.zdravo.habitizer_library.listeners;

/**
 * Save returns whether saving worked. Cancel is reported on its own.
 */
public interface OnSaveListener {
	/**
	 * Save all displayed data.
	 * @return if data was correctly saved.
	 */
	boolean onSaveResults();
	
	/**
	 * Called when saving is cancelled. */
	void onCancel();
}
