/*
 * Displays help as an expandable list filled by HelpParentExpandableListAdapter, and lets the home
 * button toggle the sliding menu of the host BaseActivity. Because the instance is retained, the
 * adapter survives view recreation and is built only on the first onCreateView.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import net.obmetra.zdravo.habitizer_library.adapters.HelpParentExpandableListAdapter;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.BaseActivity;

public class HelpFragment extends SherlockFragment {

    ExpandableListView listView;
 ExpandableListAdapter adapter;
  	
    
	
	/**
	 * Retaining the instance keeps the adapter field across configuration changes. Enabling the
	 * options menu makes home presses reach onOptionsItemSelected.
	 */
	public HelpFragment() {
		setRetainInstance(true);
		setHasOptionsMenu(true);
	  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.show();
		bar.setDisplayShowTitleEnabled(true);
		bar.setTitle(R.string.fragment_help_title);

		View v = inflater.inflate(R.layout.fragment_help_parent, null);
		// The null check reuses the adapter on every later onCreateView.
		if(adapter==null) {adapter = new HelpParentExpandableListAdapter(getActivity());}

		listView = (ExpandableListView) v.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		return v;

	}




	/**
	 * Home toggles the sliding menu and consumes the event; any other item goes to the superclass.
	 * The host must be a BaseActivity, or the cast fails.
	 */
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    if (item.getItemId() == android.R.id.home) {
	      ((BaseActivity) getActivity()).toggleSlidingMenuIfAvailable();
	      result = true;
	    } else {
	      result = super.onOptionsItemSelected(item);
	    }
	    return result;
	  }



}
