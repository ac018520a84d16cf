/*
 * Fetches the session user's friends with a Graph API GET on me/friends and shows them in a
 * multiple-choice list with profile pictures. It also reports checked rows as Friend objects to
 * the host activity. The session and parent listener come from newInstance or, when missing, from
 * the active session and the parent fragment. The contacts list is shared with the adapter: the
 * request callback refills it in place and then notifies the adapter. After each tap the checked
 * count is recomputed and the parent is told, and onDoneItemClicked turns checked positions into
 * Friend objects.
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

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;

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

import org.json.JSONArray;

public class FacebookFriends extends ImageCacheListFragment implements OnActionModeListener {
	
	/**
	 * The session is null after a restart through the no-argument constructor until
	 * onActivityCreated fills it in.
	 */
	protected Session			session;
	protected ContactListAdapter adapter;
	/**
	 * The adapter holds this same list instance, so it is changed in place and not replaced while
	 * the adapter uses it.
	 */
	protected List<Map<String, Object>> contacts = new ArrayList<Map<String,Object>>();
	private FriendsPickerListener mCallback;
	/**
	 * This count is rebuilt from the list's checked positions on every tap and is reset to zero by
	 * clearSelection.
	 */
	private int checkedCount;
	private FriendsParentListener parentListener;

	/**
	 * Session and parent listener are set here; after the no-argument constructor they are the
	 * active session and the parent fragment.
	 */
	public static FacebookFriends newInstance(Session session, FriendsParentListener parentListener) {
		FacebookFriends fr = new FacebookFriends();
		fr.session = session;
		fr.parentListener = parentListener;
		return fr;
	}
	
	public FacebookFriends() {
		// Because the instance is retained, the session, contacts and parent listener survive
		// activity recreation. onAttach still swaps in the new activity as the callback.
		setRetainInstance(true);
	}
	
	@Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (FriendsPickerListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement FriendsPickerListener fails here at attach time.
            throw new ClassCastException(activity.toString() + " must implement EmailsPickerListener");
        }
    }
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("DEBUG", "FacebookFriends: onStart()");
		// When no session was supplied, the active session is used, which can itself be null.
		if (session == null)
			session = Session.getActiveSession();
		if (parentListener == null)
			parentListener = (FriendsParentListener) getParentFragment();
		// The adapter is created before the request is sent, so updateContactsList always has an
		// adapter to notify. The list stays empty until the response arrives.
		adapter = new ContactListAdapter(getActivity(), contacts, 
				getMemoryCache(), new LoadBitmapByURL());
		getListView().setAdapter(adapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setItemsCanFocus(false);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The count is rebuilt from scratch because the checked array can hold false
                // entries for rows that were unchecked. For example, {0:true, 2:false, 5:true}
                // gives 2.
                checkedCount = 0;
                SparseBooleanArray checked = getListView().getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    boolean itemChecked = checked.valueAt(i);
                    if (itemChecked) {
                        checkedCount++;
                    }
                }

                // The parent is told only after the count is current, so getCheckedItemsCount
                // returns the new value during this call.
                parentListener.onItemClick();
            }
        });
		// The request has no parameters and runs asynchronously. Its callback updates the list
		// only when a response exists and has no error; otherwise the list keeps its current rows.
		new Request(session, "me/friends", null, 
				HttpMethod.GET, new Request.Callback() {
					
			@Override
			public void onCompleted(Response response) {
				if (response != null && response.getError() == null)
					updateContactsList(response);
			}
		}).executeAsync();
	}
	
	protected void updateContactsList(Response response) {
		// Clearing first means a repeated load replaces the rows instead of adding duplicates.
		contacts.clear();
		
		// The response's data property is cast to a JSONArray and wrapped as a typed list of
		// GraphUser.
		GraphObjectList<GraphUser> list = GraphObject.Factory.createList((JSONArray) 
				response.getGraphObject().getProperty("data"), GraphUser.class);
		
		Map<String, Object> child;
		for (GraphUser user : list) {
			// Each row holds id, name and path. The path is a picture URL built from the user id,
			// which LoadBitmapByURL loads through the memory cache.
			child = new HashMap<String, Object>(3);
			child.put("id", user.getId());
			child.put("name", user.getName());
			child.put("path", "http://graph.facebook.com/" + user.getId() + "/picture");
			contacts.add(child);
		}
		// The adapter is notified once, after every row has been added.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected List<Map<String, Object>> getContacts() {
		// A null list is replaced with a new empty one, so callers never receive null.
		if (contacts == null) contacts = new ArrayList<Map<String,Object>>();
		return contacts;
	}


    @Override
    public void clearSelection() {
        // Every row the adapter reports is unchecked before the count is reset to zero.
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
		if (getListView() != null) {
			SparseBooleanArray selected = getListView().getCheckedItemPositions();
	        List<Friend> selectedData = new ArrayList<>();
	        for (int pos = 0; pos < selected.size(); pos++) {
				if (selected.valueAt(pos)) {
					// keyAt(pos) is the checked list position, and it is used directly as the
					// index into contacts.
					Map<String, Object> map = contacts.get(selected.keyAt(pos));
					Friend f = new Friend();
					f.setFriendId((String) map.get("id"));
					f.setFriendName((String) map.get("name"));
					f.setFromNetwork(Friend.SocialNetwork.FACEBOOK);
					selectedData.add(f);
				}
			}
			mCallback.onFriendsSelectionEnd(selectedData);
		} else {
			// When getListView returns null, the host receives null instead of a list.
			mCallback.onFriendsSelectionEnd(null);
		}
	}

}
