/*
 * Lists related apps from string and drawable resources and opens each app's store page when it is
 * tapped. onActivityCreated binds a SimpleAdapter to an empty list and starts GetPromoData. That
 * task builds one row map per app in the background and passes each row to the main thread, which
 * appends it and refreshes the adapter. A tap uses the row position to index promo_package_names,
 * so that array must follow the order of promo_app_names.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments.promotion;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;

/**
 * This fragment describes promotion for all price free Habit solutions
 * for Zdravo! and its family products
 */
@SuppressLint("InflateParams")
public class PromoFamilyFragment extends SherlockListFragment {
	
	/**
	 * These keys are shared by the row maps built in GetPromoData and by the from array that tells
	 * the adapter which value goes to which view.
	 */
	public static interface FamilyAttributes{
		
		public static final String ATTR_APP_NAME = "name";
		public static final String ATTR_APP_LOGO = "logo";
		public static final String ATTR_APP_DESCR = "descr";
	}
	
	private String[] packageNames;
	/**
	 * from[i] binds to to[i]: name goes to app_promo_name, logo (an Integer resource id) goes to
	 * app_logo, and descr goes to app_promo_descr.
	 */
	private String[] from = {FamilyAttributes.ATTR_APP_NAME, FamilyAttributes.ATTR_APP_LOGO, FamilyAttributes.ATTR_APP_DESCR};
	private int[] to = {R.id.app_promo_name, R.id.app_logo, R.id.app_promo_descr};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			// The market: link is tried first. If no activity can handle it, the
			// ActivityNotFoundException is caught and the same package id is opened as a web URL
			// instead.
			startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id=" + packageNames[position])));
		} catch (ActivityNotFoundException e) {
			// couldn't launch Google Play application
			startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames[position])));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context is handed to the adapter and the background task, so neither
		// keeps a reference to the activity.
		Context ctx = getActivity().getApplicationContext();
		packageNames = ctx.getResources().getStringArray(R.array.promo_package_names);
		
		// The list starts empty. The adapter keeps this same list instance, so rows appended later
		// in onProgressUpdate appear after notifyDataSetChanged.
		List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
		SimpleAdapter sAdapter = new SimpleAdapter(ctx, data, R.layout.layout_family_item, from, to);
		setListAdapter(sAdapter);
		
		GetPromoData task = new GetPromoData(ctx, sAdapter, data);
		task.execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity's action bar is hidden each time this view is created.
		getSherlockActivity().getSupportActionBar().hide();
		return inflater.inflate(R.layout.fragment_promo_family, null);
		
	}
	
	/**
	 * Being static, the task keeps no reference to the fragment, only to the context, adapter and
	 * list it is given. Its progress type is one finished row.
	 */
	static class GetPromoData extends AsyncTask<Void, Map<String, Object>, Void> {

		private Context ctx;
		private SimpleAdapter mAdapter;
		private List<Map<String, Object>> apps_data;
		
		public GetPromoData(Context context, SimpleAdapter adapter, List<Map<String, Object>> data) {
			mAdapter = adapter;
			ctx = context;
			apps_data = data;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Resources res = ctx.getResources();
			String[] app_names = res.getStringArray(R.array.promo_app_names);
			String[] app_descr = res.getStringArray(R.array.promo_app_descr);
			TypedArray app_logo = res.obtainTypedArray(R.array.promo_app_logos);
			
			// The loop count comes from the names array, so the description and logo arrays need
			// at least as many entries.
			int size = app_names.length;
			Map<String, Object> m;
			for (int i = 0; i < size; i++) {
				m = new HashMap<String, Object>(3);
				// The logo is stored as a resource id, with -1 when the entry is not a resource,
				// and the adapter sets the image from that id.
				m.put(FamilyAttributes.ATTR_APP_LOGO, app_logo.getResourceId(i, -1));
				m.put(FamilyAttributes.ATTR_APP_NAME, app_names[i]);
				m.put(FamilyAttributes.ATTR_APP_DESCR, app_descr[i]);
				// Each row is handed to the main thread, which adds it to the list the adapter
				// reads and refreshes the adapter.
				publishProgress(m);
			}
			// The typed array is recycled only after every logo id has been read.
			app_logo.recycle();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Map<String, Object>... values) {
			super.onProgressUpdate(values);
			// Only values[0] is taken, because each publishProgress call passes exactly one map.
			apps_data.add(values[0]);
			mAdapter.notifyDataSetChanged();
		}
	}

}
