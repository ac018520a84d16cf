/*
 * Lists the user's VK friends in a multi-choice list and reports the checked ones as Friend
 * objects. Once the activity exists it wires the adapter and click handler, then requests friends
 * with id, names and photo_100. The response fills contacts, which the adapter shows. Each tap
 * recounts checked rows into checkedCount and calls the parent's onItemClick, which reads that
 * count through getCheckedItemsCount. The parent later calls clearSelection or onDoneItemClicked;
 * the latter passes the picked friends to the host activity's FriendsPickerListener.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments.socials;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.Session;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKUsersArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.adapters.ContactListAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.FriendsParentListener;
import net.obmetra.zdravo.habitizer_library.listeners.FriendsPickerListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnActionModeListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.strategies.bitmap.LoadBitmapByURL;

public class VKFriendsListFragment extends
		ImageCacheListFragment implements OnActionModeListener {
	
	/**
	 * Assigned to request.attempts to set how many tries the friends request gets.
	 */
	private static final int REQUEST_ATTEMPTS = 5;
	protected ContactListAdapter adapter;
	/**
	 * One map per friend with keys id (Integer), name and path (photo URL); list positions equal
	 * ListView positions, which onDoneItemClicked relies on.
	 */
	protected List<Map<String, Object>> contacts = new ArrayList<Map<String,Object>>();
	
	protected Session session;
	/**
	 * Number of checked rows, recomputed on each tap and zeroed by clearSelection.
	 */
	private int checkedCount;
	private FriendsParentListener parentListener;
	
	
	public VKFriendsListFragment() {
		super();
		setRetainInstance(true);
	}
	
	/**
	 * Used by the pager adapter; the listener is kept in a field, not in the arguments.
	 */
	public static VKFriendsListFragment newInstance(FriendsParentListener parentListener) {
		VKFriendsListFragment fr = new VKFriendsListFragment();
		fr.parentListener = parentListener;
		return fr;
	}
	
	private FriendsPickerListener mCallback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement FriendsPickerListener, or attaching fails with a
			// ClassCastException naming the activity.
			mCallback = (FriendsPickerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FriendsPickerListener");
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 Log.d("DEBUG", "VKFriendsListFragment: onActivityCreated");
		 // After a restart through the no-argument constructor the parent is the parent fragment,
		 // whose child manager holds this page.
		 if (parentListener == null)
			 parentListener = (FriendsParentListener) getParentFragment();
		 // The adapter wraps the same contacts list, so filling it later only needs
		 // notifyDataSetChanged.
		 adapter = new ContactListAdapter(getActivity(), contacts, getMemoryCache(), new LoadBitmapByURL());
		 getListView().setAdapter(adapter);
		 getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		 getListView().setItemsCanFocus(false);
		 getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Counts only true entries, because the sparse array also keeps positions that
					// were unchecked; e.g. rows 0 and 3 checked, then 3 unchecked, gives 1.
					checkedCount = 0;
					SparseBooleanArray checked = getListView().getCheckedItemPositions();
				    for (int i = 0; i < checked.size(); i++) {
				        boolean itemChecked = checked.valueAt(i);
				        if (itemChecked) {
				        	checkedCount++;
				        }
				    }
				    parentListener.onItemClick();
				}
			});
		 
		 // Asynchronous: the result arrives in onComplete after the list is already set up, empty
		 // at first.
		 VKRequest request = VKApi.friends().get(VKParameters.from("fields","id, first_name, last_name, photo_100"));
		 request.attempts = REQUEST_ATTEMPTS;
		 request.executeWithListener((new VKRequest.VKRequestListener() {
		 private static final long serialVersionUID = 6737554303550843954L;
	
		@Override
		public void onComplete(VKResponse response) {
		 super.onComplete(response);
		 Log.d("DEBUG", "VK Get list of users");
		 if (response != null) updateContactList(response);
		 }
	
		@Override
		public void onError(VKError error) {
		 super.onError(error);
		 Log.d("DEBUG", "VK can't get friends " + error.toString());
		 }
		 })); 
	}
	
	protected void updateContactList(VKResponse response) {
		// The rows of an earlier load are replaced, so a load run again lists each friend once.
		VKUsersArray friends = (VKUsersArray) response.parsedModel;
		// A response without a parsed user array leaves the list unchanged.
		if (friends != null) {		
			contacts.clear();
			for( VKApiUser user : friends) {
				Map<String, Object> child = new HashMap<String, Object>(3);
				child.put("id", user.id);
                // The display name is whatever VKApiUser.toString returns.
                child.put("name", user.toString());
                child.put("path", user.photo_100);
			    contacts.add(child);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected List<Map<String, Object>> getContacts() {
		if (contacts == null) {
			contacts = new ArrayList<Map<String,Object>>();
		}
		return contacts;
	}

	@Override
	public void clearSelection() {
		// Unchecks each row up to the adapter count, then zeroes the count so the parent's sum
		// drops.
		for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
		    getListView().setItemChecked(i, false);
		}
		Log.d("DEBUG", "clearSelection: " + getListView().getCheckedItemPositions());
		checkedCount = 0;
	}

	@Override
	public int getCheckedItemsCount() {
		return checkedCount;
	}


	@Override
	public void onDoneItemClicked() {
		// Without a list view the activity is still called back, with null instead of a list.
		if (getListView() != null) {
			SparseBooleanArray selected = getListView().getCheckedItemPositions();
			List<Friend> selectedData = new ArrayList<Friend>();
			for (int pos = 0; pos < selected.size(); pos++) {	    	
		        if (selected.valueAt(pos)) {
					// keyAt gives the list position that indexes contacts; the Integer id becomes
					// its decimal string.
					Map<String, Object> map = contacts.get(selected.keyAt(pos));
					Friend f = new Friend();
				    f.setFriendId(Integer.toString((Integer) map.get("id")));
				    f.setFriendName((String) map.get("name"));
				    f.setFromNetwork(Friend.SocialNetwork.VK);
				    selectedData.add(f);
				}
			}
			mCallback.onFriendsSelectionEnd(selectedData);	    
	    } else {
	    	mCallback.onFriendsSelectionEnd(null);
	    }
	}
}
