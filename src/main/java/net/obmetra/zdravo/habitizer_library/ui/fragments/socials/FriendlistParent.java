/*
 * Hosts one tab per selected network in a pager and turns the multi-selection made in those tabs
 * into an action mode. The pager adapter builds a list fragment for each network name in the
 * "selected_networks" argument and registers it in onActionModeListeners. This fragment later
 * walks that list to sum checked counts, clear selections or deliver the picked friends. Each tab
 * calls onItemClick after a tap, which starts the action mode when any tab has checks, retitles it
 * with the total and finishes it when none remain. The Done button and the action menu item both
 * end the mode after acting on every registered tab.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments.socials;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.listeners.FriendsParentListener;
import net.obmetra.zdravo.habitizer_library.listeners.FriendsPickerListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnActionModeListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;

public class FriendlistParent extends SherlockFragment implements FriendsParentListener{
	/**
	 * Filled by the pager adapter as it creates tabs; counting, clearing and delivering all loop
	 * over this list.
	 */
	protected List<OnActionModeListener> onActionModeListeners = new ArrayList<OnActionModeListener>();
	/**
	 * Lets onResume start the action mode again when items were checked before the fragment
	 * paused.
	 */
	protected boolean hasCheckedItems = false;
	protected FriendsPickerListener listener;

	public FriendlistParent() {
		super();
		// Retaining the instance keeps onActionModeListeners and hasCheckedItems when the activity
		// is recreated.
		setRetainInstance(true);
	}
	
	/**
	 * The running action mode, or null; onDestroyActionMode clears it so onItemClick knows to
	 * start a new one.
	 */
	private ActionMode mMode;

	@Override
	public View onCreateView(LayoutInflater	inflater, @Nullable	ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_friendlist_parent, null);
		

		// The arguments must hold a "selected_networks" string array; each entry names a
		// Friend.SocialNetwork constant and becomes one tab.
		Bundle b = getArguments();
		
        ViewPager pager = (ViewPager) v.findViewById(R.id.view_pager);
        
        pager.setAdapter(new FriendsListPagerAdapter(getChildFragmentManager(), b.getStringArray("selected_networks")));
        // The limit equals the page count, e.g. 2 for email and VK, so no tab fragment is dropped
        // and its checked items stay counted.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        TabPageIndicator titleIndicator = (TabPageIndicator) v.findViewById(R.id.titles);
        titleIndicator.setViewPager(pager);

		return v;
	}
	
	
    
    @Override
    public void onResume() {
     	super.onResume();
     	
     	// Restores the action mode after the fragment comes back with a selection, titled with the
     	// summed count.
     	if (hasCheckedItems) {
     		initActionMode();
     		mMode.setTitle(Integer.toString(getCheckedItemsCount()));
     	}
     	
     }
	

	/**
	 * Overrides the close button: every tab is unchecked first, so the counts are zero once the
	 * mode closes.
	 */
	private View.OnClickListener doneListener = new View.OnClickListener() {
		public void onClick(View v) {
			for(OnActionModeListener listener : onActionModeListeners) {
				listener.clearSelection();	
			}
			hasCheckedItems = false;
			mMode.finish();				
		}
	};
	
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Create actionmode menu
            MenuInflater inflater = mode.getMenuInflater();
            // The email_picker menu supplies the add_email item handled in onActionItemClicked.
            inflater.inflate(R.menu.email_picker, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    		// Only add_email delivers the selection: each tab hands its checked friends to the
    		// picker and the screen is left via back; any item ends the mode.
    		if( item.getItemId() == R.id.add_email) {
    			// Add selected emails;
    			for (OnActionModeListener listener: onActionModeListeners) {
    				listener.onDoneItemClicked();
    			}
    			hasCheckedItems = false;
    			getActivity().onBackPressed();
    		}
        	mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Forgets only the mode this fragment started, so a newer mode stays in mMode.
			if (mode == mMode) {
				mMode = null;
			}			
		}
		
	};


	private void initActionMode() {
		mMode = getSherlockActivity().startActionMode(actionModeCallback);

        View doneButton;
        // From Honeycomb on, the native close button is looked up by its system id name; before
        // that the library's own close button is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	int resId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
        	doneButton = getSherlockActivity().findViewById(resId);        	
        } else {
        	doneButton = getSherlockActivity().findViewById(R.id.abs__action_mode_close_button);
        }
        doneButton.setOnClickListener(doneListener);
	}
	
	protected FriendsParentListener getFriendsParentListener() {
		return this;
	}
	
	
   /**
    * Page titles are the raw network names, and getItem maps each name to a fragment.
    */
   public class FriendsListPagerAdapter extends FragmentStatePagerAdapter {
    	
		private String[] titles;
		public FriendsListPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this.titles = titles;
			Log.d("DEBUG", "Titles pager " + Arrays.asList(titles));
		}

		@Override
		public Fragment getItem(int i) {
			// valueOf throws IllegalArgumentException for a name that is no SocialNetwork
			// constant.
			Friend.SocialNetwork socialNetwork = Friend.SocialNetwork.valueOf(titles[i]); 
			Fragment fragment;
			switch (socialNetwork) {
			case EMAIL:
				fragment = EmailsListFragment.newInstance(getFriendsParentListener());
				onActionModeListeners.add((OnActionModeListener) fragment);
				break;
			case VK:
				Log.d("DEBUG", "FriendListParent: getItem VK");
				fragment = VKFriendsListFragment.newInstance(getFriendsParentListener());
				onActionModeListeners.add((OnActionModeListener) fragment);
				break;
			default:
				// Networks without a picker get an empty fragment that is not registered, so it
				// never adds to the counts.
				fragment = new Fragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}	
	}



	@Override
	public void onItemClick() {
		// Recomputed on every tap: true as soon as one registered tab reports a checked item.
		hasCheckedItems = false;
		for (OnActionModeListener listener : onActionModeListeners) {
			if (listener.getCheckedItemsCount() > 0) {
				hasCheckedItems = true;
				break;
			}
		}
		
        if (hasCheckedItems){
            if (mMode == null) {
        		initActionMode();	
        	}
            // The title is the sum over tabs, e.g. 2 emails and 3 VK friends show 5.
            mMode.setTitle(Integer.toString(getCheckedItemsCount()));
        } else if (mMode != null){ 
        	 // With nothing checked the mode closes, and onDestroyActionMode then sets mMode to
        	 // null.
        	 mMode.finish();
        }
	}


	protected int getCheckedItemsCount() {
		int count = 0;
		for(OnActionModeListener listener : onActionModeListeners) {
			count += listener.getCheckedItemsCount();
		}
		return count;
	}
}
