package net.obmetra.zdravo.habitizer_library.listeners;

/**
 * Host side of a list action mode: selection count, clearing and the done action.
 */
public interface OnActionModeListener {
	/**
	 * Ends action mode. Clears all selected items on the list.
	 */
	void clearSelection();
	
	/**
	 * @return total count of checked items on the list.
	 */
	int getCheckedItemsCount();
	
	/**
	 * Called when the done item of the action mode is clicked.
	 */
	void onDoneItemClicked();
}
