package net.obmetra.zdravo.habitizer_library.ui.fragments.socials;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.adapters.WeakImagesListAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.FriendsParentListener;
import net.obmetra.zdravo.habitizer_library.listeners.FriendsPickerListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnActionModeListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.strategies.bitmap.LoadBitmapByPhotoId;
import net.obmetra.zdravo.habitizer_library.strategies.bitmap.LoadBitmapByPhotoUri;
import net.obmetra.zdravo.habitizer_library.strategies.bitmap.LoadBitmapStrategy;

/**
 * This fragment uses a CursorLoader to query the ContactsProvider for a list
 * of contacts that have an email address, and shows those rows in a
 * multiple-choice ListView.
 */
@SuppressLint({"NewApi", "InlinedApi"})
public class EmailsListFragment extends ImageCacheListFragment 
		implements LoaderManager.LoaderCallbacks<Cursor>, OnActionModeListener {
	
    // Defines a string to contain the selection clause
    private static final String SELECTION = 
    		ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY
			+ " != "
			+ ContactsContract.CommonDataKinds.Email.ADDRESS
			// And exclude cases when email is missing or empty
			+ " AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " IS NOT NULL "
			+ "AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " != \"\"";

    // Defines a constant that identifies a loader 
    private static final int EMAIL_LOADER = 701;
    /*
     * Photo column and the array of column names read from the Cursor.
     */
    @SuppressLint("InlineApiUse")
	private static final String PHOTO = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 
    		Email.PHOTO_URI : Email.PHOTO_ID;
	// Column order matters: NAME and EMAIL below index positions 1 and 2, and the photo column is
	// read at position 3.
	private String[] PROJECTION = {
    		Email._ID,
    		(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 
    				Email.DISPLAY_NAME_PRIMARY : Email.DISPLAY_NAME,
    		Email.DATA,
    		PHOTO};
    @SuppressLint("InlineApiUse")
    private static final String SORT_ORDER = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 
    		Email.DISPLAY_NAME_PRIMARY : Email.DISPLAY_NAME) + "  COLLATE LOCALIZED ASC";

    // Column indices of the contact name and email address in PROJECTION
    private static final int NAME = 1;
    // Index of Email.DATA in PROJECTION, which holds the address.
    private static final int EMAIL = 2;
    
    /*
     * Defines an array that contains resource ids for the layout views
     * that get the Cursor column contents.
     */
	private int[] mToViews = {R.id.contact_id, R.id.contact_name, R.id.email_address};
	// SELECTION_ARGS is built from this value but the loader passes no arguments.
	private String mSearchString = "*";
	private String[] SELECTION_ARGS = { mSearchString };
	private TextView empty;
    private ListView contactsList;
    private Cursor mCursor;
	private int checkedCount;
	private List<Friend> selectedData = new ArrayList<>();
	private FriendsPickerListener mCallback;
	private FriendsParentListener parentListener;
	private LoadBitmapStrategy strategy;

	// The parent listener is set here; after a restart through the no-argument constructor it is
	// the parent fragment, whose child manager holds this page.
	public static EmailsListFragment newInstance(FriendsParentListener parentListener) {
		EmailsListFragment fr = new EmailsListFragment();
		fr.parentListener = parentListener;
		return fr;
	}

    public EmailsListFragment() {
        super();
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
            throw new ClassCastException(activity.toString() + " must implement EmailsPickerListener");
        }
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	if (parentListener == null)
    		parentListener = (FriendsParentListener) getParentFragment();
    	// Created detached from any parent; it only shows if something adds it to the layout.
    	empty = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.empty_text_view, null, false);
    	empty.setText(getString(R.string.motivator_no_emails));
    	contactsList = getListView();
        contactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        contactsList.setItemsCanFocus(false);
        
        contactsList.setEmptyView(empty);
        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Recounted from scratch on every click because getCheckedItemPositions keeps
                // unchecked entries with a false value.
                checkedCount = 0;
                SparseBooleanArray checked = contactsList.getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    boolean itemChecked = checked.valueAt(i);
                    if (itemChecked) {
                        checkedCount++;
                    }
                }

                parentListener.onItemClick();
            }
        });
        
        //prepare loader
        getLoaderManager().initLoader(EMAIL_LOADER, null, this);
    }

	@Override
	protected List<Map<String, Object>> getContacts() {
		// stub - not needed
		return null;
	}
	
	@Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        // Starts the query
        return new CursorLoader(
                getActivity(),
                Email.CONTENT_URI,
                PROJECTION,
                SELECTION,
                null,
                SORT_ORDER
        );
    }

	@Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mCursor = cursor;
		// The bitmap strategy must match the PHOTO column: a URI on Honeycomb and later, a photo
		// id before it.
		strategy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 
					new LoadBitmapByPhotoUri(getActivity()) : new LoadBitmapByPhotoId(getActivity());

        // Creates a new adapter that attaches the returned results to the ListView
        if (getActivity() != null)
			contactsList.setAdapter(new EmailsListAdapter(getMemoryCache(), getActivity(), 
					strategy, mCursor, PROJECTION));
    }

	@Override
	public void onLoaderReset(Loader loader) {

	}


    @Override
    public void clearSelection() {
		// Unchecks each row instead of clearing choices so every row's state is explicitly false.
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
        // Positions are cursor rows, as the adapter maps list position straight to cursor
        // position.
        SparseBooleanArray selected = contactsList.getCheckedItemPositions();
        selectedData.clear();
        for (int pos = 0; pos < selected.size(); pos++) {
			// Skips entries that were checked and later unchecked, which stay in the array as
			// false.
			if (selected.valueAt(pos)) {
				// Reads columns by PROJECTION index, so the row order there decides the friend
				// fields.
				mCursor.moveToPosition(selected.keyAt(pos));
				Friend friend = new Friend();
				friend.setFriendName(mCursor.getString(NAME));
				friend.setFriendId(mCursor.getString(EMAIL));
				friend.setFromNetwork(Friend.SocialNetwork.EMAIL);
				selectedData.add(friend);
			}
		}
        // The same list instance is cleared and reused on every call.
        mCallback.onFriendsSelectionEnd(selectedData);
	}

	// Binds cursor rows to list items, moving the cursor to each requested position before
	// reading.
	@SuppressLint("InflateParams")
	private class EmailsListAdapter extends WeakImagesListAdapter {

		private Cursor cursor;
		private String[] projection;
		
		public EmailsListAdapter(LruCache<Object, Bitmap> cache, Context context, LoadBitmapStrategy strategy, 
				Cursor cursor, String[] projection) {
			super(context, cache, strategy);
			this.cursor = cursor;
			this.projection = projection;
		}
		
		@Override
		public int getCount() {
			// A null cursor gives an empty list rather than failing.
			return cursor == null? 0 : cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns whether the move succeeded, not row data; getView calls it only to position
			// the cursor.
			return cursor.moveToPosition(position);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (cursor != null) {
				Holder holder;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					view = inflater.inflate(R.layout.friends_picker_email_item, null);
					holder = new Holder();
					holder.img = (ImageView) view.findViewById(android.R.id.icon);
					holder.txt = (TextView) view.findViewById(R.id.contact_name);
					holder.email = (TextView) view.findViewById(R.id.email_address);
					view.setTag(holder);
				} else view = convertView;
				
				String name = null;
				String email = null;
				String photoPath = null;
				
				// moves the cursor to the requested row
				getItem(position);
				
				holder = (Holder) view.getTag();
				
				// Gets the value from the column.
                name = cursor.getString(cursor.getColumnIndex(projection[NAME]));

				// Sets the TextView that shows the contact name
				holder.txt.setText(name);
				
				// Gets the value from the column.
                email = cursor.getString(cursor.getColumnIndex(projection[EMAIL])); // displays email address below name

				// Sets the TextView that shows the email address
                holder.email.setText(email);
				
				// Gets the value from the columns
                photoPath = cursor.getString(cursor.getColumnIndex(projection[(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 
    							3 : 3]));
				
				loadBitmap(holder.img, photoPath);
			}
			return view;
		}
		
		public void swapCursor(Cursor mCursor) {
			cursor = mCursor;
		}
		
	}
}
