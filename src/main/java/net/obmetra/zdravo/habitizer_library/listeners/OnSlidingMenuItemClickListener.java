package net.obmetra.zdravo.habitizer_library.listeners;

/**
 * Notified when a sliding menu item is clicked.
 */
public interface OnSlidingMenuItemClickListener {
	/**
	 * Notify that one of items on the sliding menu was clicked.
	 */
	void itemClick();
}
