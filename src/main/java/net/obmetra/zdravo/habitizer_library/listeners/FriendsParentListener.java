package net.obmetra.zdravo.habitizer_library.listeners;

/**
 * Callback from a friends image list to its parent.
 */
public interface FriendsParentListener {
	/**
	 * Notify friends parent that one of images was clicked.
	 */
	void onItemClick();
}
