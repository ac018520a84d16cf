package net.obmetra.zdravo.productivity.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.listeners.FriendsPickerListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;

/**
 * Editor of a motivator, given as the extra "motivator"; keeps the friends picked for it.
 */
public class MotivatorConfigActivity extends BaseActivity implements FriendsPickerListener {

	private final List<Friend> friends = new ArrayList<Friend>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.MOTIVATORS_CONFIG,
					getIntent().getSerializableExtra("motivator"));
		}
	}

	@Override
	public List<Friend> getFriendsList() {
		return friends;
	}

	/**
	 * Each tab of the picker adds its friends; null starts a new selection.
	 */
	@Override
	public void onFriendsSelectionEnd(List<Friend> users) {
		if (users == null)
			friends.clear();
		else
			friends.addAll(users);
	}
}
