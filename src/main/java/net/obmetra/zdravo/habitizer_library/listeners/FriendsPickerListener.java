package net.obmetra.zdravo.habitizer_library.listeners;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;

/**
 * Supplies the friends to pick from and receives the picked ones when selection ends.
 */
public interface FriendsPickerListener {
	/**
	 * @return List of friends available for selection.
	 */
	List<Friend> getFriendsList();
	
	/**
	 * Return selected users after end of individual selection process.
	 * @param users - list of selected users.
	 */
	void onFriendsSelectionEnd(List<Friend> users);
}
