package net.obmetra.zdravo.habitizer_library.listeners;

/**
 * Brackets a list refresh: started first, then finished with a success flag.
 */
public interface OnRefreshListListener {
	
	/**
	 * Called when the list was refreshed.
	 * @param success if list was actually refreshed.
	 */
	void onListRefreshed(boolean success);

	/**
	 * Called before the list is refreshed.
	 */
	void onRefreshStarted();
}
