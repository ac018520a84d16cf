/*
 * Provides the form for creating a new habit goal or editing an existing one, which arrives as a
 * serialized Goal argument. onCreateView inflates the form and fills the category spinner from the
 * database, with the "custom" category last. When a goal is present, it copies the goal's values
 * into the fields and locks the category and descriptions of non-custom goals. Radio listeners
 * keep numOfMissedDays and isConsecutiveWeeks in step with the selections, and isValid, onCreate,
 * onEdit and isContentChanged read these alongside the text inputs. Menu actions and onSaveResults
 * validate, write through ORMLite DAOs and finish the activity; on narrow portrait screens the
 * menu items appear in a BottomMenuBar instead of the action bar.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.IContentChecker;
import net.obmetra.zdravo.habitizer_library.listeners.OnSaveListener;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.NotSavedDialog;
import net.obmetra.zdravo.habitizer_library.ui.widgets.BottomMenuBar;
import net.obmetra.zdravo.habitizer_library.utils.ExpandableListHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.BaseActivity;

public class NewHabitFragment extends SherlockFragment implements IContentChecker, OnSaveListener {

	/**
	 * Keys of each spinner row map: TEXT and IMAGE are bound to the row views, while KEY carries
	 * the category key used by getPositionByKey and when saving.
	 */
	public static final String TEXT = "text";
	public static final String KEY = "key";
	public static final String IMAGE = "image";
	
	/**
	 * Argument key for the goal being edited, and also the result extra key for a goal returned
	 * from onOptionsItemSelected.
	 */
	public static final String GOAL = "goal";
	
	//fields
	Spinner categories;
	EditText briefDescription;
	EditText completeDescription;
	EditText numOfWeeks;
	RadioGroup rules;
	/**
	 * Holds 0, 1 or 2 as set by the difficulty radios; the default 1 matches the medium radio and
	 * is the value isContentChanged treats as unchanged for a new goal.
	 */
	int numOfMissedDays = 1;
	boolean isConsecutiveWeeks = false;
	
	/**
	 * Used as both category and action of the analytics event sent after a custom goal is
	 * inserted.
	 */
	public static final String CUSTOM_HABIT_CREATED = "Custom habit created";
	
	DatabaseHelper helper;
	//flag, that hold the information. if its 'create' or 'edit'
	Goal goal;
	public static final int CREATE = 5001;
	public static final int ADD = 5002;
	
	/**
	 * Extra key read from the activity intent in onCreate (default 0) and echoed back in the
	 * result.
	 */
	public static final String HABIT_PACKED_POSITION = "habit_id";
	public static final String ADDED = "added";
	long habitId;
	
	
	//Bottom bar
	BottomMenuBar bar;
	/**
	 * Items of the detached menu shown in the bottom bar; built only on narrow portrait screens.
	 */
	List<MenuItem> menuBottomItems;
	
	/**
	 * Retaining the instance keeps goal and the radio-driven fields across configuration changes,
	 * while the views are re-inflated each time in onCreateView.
	 */
	public NewHabitFragment() {
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}
	
	/**
	 * Pass null for create mode; onCreate reads the goal from the arguments bundle set here.
	 */
	public static NewHabitFragment newInstance(Serializable goal){
		NewHabitFragment fragment = new NewHabitFragment();
		Bundle args = new Bundle();
		args.putSerializable(GOAL, goal);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null goal selects create mode throughout the fragment.
		goal = (Goal) (getArguments().getSerializable(GOAL));
		//retrieve id from activity's intent
		habitId = getActivity().getIntent().getLongExtra(HABIT_PACKED_POSITION, 0);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.show();
		bar.setTitle(R.string.habits_title);
		bar.setSubtitle(R.string.new_habit_subtitle);
		
		// The helper must be set before getAdapterForSpinner runs, because that method queries
		// categories through it.
		helper = (DatabaseHelper) ((BaseActivity) getActivity()).getDatabaseHelper();

		View v = inflater.inflate(R.layout.fragment_new_reminder, null);
		
		RadioGroup numGr = (RadioGroup) v.findViewById(R.id.fragment_new_rem_group_num);
		numGr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Mapping: medium gives 1, easy gives 2 and hard gives 0; the switch that
				// pre-checks a radio for an existing goal uses the same mapping in reverse.
				switch (checkedId) {
				case R.id.fragment_new_rem_radio_medium:
					numOfMissedDays = 1;
					break;
				case R.id.fragment_new_rem_radio_easy:
					numOfMissedDays = 2;
					break;
				case R.id.fragment_new_rem_radio_hard:
					numOfMissedDays = 0;
					break;
				default:
					break;
				}
				
			}
		});
		categories = (Spinner) v.findViewById(R.id.new_rem_category_spinner);
		briefDescription = (EditText) v.findViewById(R.id.new_rem_brief_description);
		completeDescription = (EditText) v.findViewById(R.id.new_rem_complete_description);
		numOfWeeks = (EditText) v.findViewById(R.id.new_rem_num_of_weeks);
		rules = (RadioGroup) v.findViewById(R.id.new_rem_weeks_rule_group);
		rules.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every id other than the non-consecutive radio sets the flag to true.
				if (checkedId==R.id.new_rem_not_consecutive_rule) {
					isConsecutiveWeeks = false;
				} else {
					isConsecutiveWeeks = true;
				}
				
			}
		});
		// The adapter must be installed before the setSelection calls below, which depend on its
		// rows.
		categories.setAdapter(getAdapterForSpinner());
		
		if (goal !=null) {
			//Initialize with fields
			try {
				// Reloads the category from the database so its key is available for choosing the
				// spinner position.
				helper.getCategoryDao().refresh(goal.getCategory());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// getPositionByKey falls back to 0, so an unknown key selects the first row.
			categories.setSelection(((NewRemSpinnerAdapter)categories.getAdapter()).getPositionByKey(goal.getCategory().getKey()));
			briefDescription.setText(goal.getText());
			completeDescription.setText(goal.getFullText());
			// check() fires the listener above, which sets numOfMissedDays; a stored value outside
			// 0 to 2 leaves the radios and the field unchanged.
			switch (goal.getNumOfMissedDays()) {
			case 0:
				numGr.check(R.id.fragment_new_rem_radio_hard);
				break;
			case 1:
				numGr.check(R.id.fragment_new_rem_radio_medium);
				break;
			case 2:
				numGr.check(R.id.fragment_new_rem_radio_easy);
				break;

			default:
				break;
			}
			// For standard goals only the weeks count, the difficulty and the weeks rule stay
			// editable.
			if (!goal.isCustom()) {//if goal is standard
					categories.setEnabled(false);
					((NewRemSpinnerAdapter)categories.getAdapter()).setActive(false);
					briefDescription.setEnabled(false);
					briefDescription.setTextColor(getResources().getColor(R.color.text_group));
					completeDescription.setEnabled(false);
					completeDescription.setTextColor(getResources().getColor(R.color.text_group));
			}
			// Integer.valueOf(...).toString() renders the stored weeks count, for example 3
			// becomes "3".
			numOfWeeks.setText(Integer.valueOf(goal.getNumOfWeeks()).toString());
			// The flag is also set directly, because check() fires the listener only when the
			// checked button actually changes.
			if (goal.isConsecutiveWeeks()) {
				rules.check(R.id.new_rem_consecutive_rule);
				isConsecutiveWeeks = true;
			} else {
				rules.check(R.id.new_rem_not_consecutive_rule);
				isConsecutiveWeeks = false;
			}
			try {
				Dao<Category, String> cDao = helper.getCategoryDao();
				cDao.refresh(goal.getCategory());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			// getAdapterForSpinner appends the custom category last, so the final row is selected.
			categories.setSelection(categories.getCount()-1);//Select the last 'Personal' element by default!
			// isContentChanged compares the weeks field with this same resource value for a new
			// goal.
			numOfWeeks.setText(Integer.valueOf(getResources().getInteger(R.integer.prefer_weeks_count)).toString());
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Menu bar
		if (!isLandscape()) {//bottom menu bar is only used in portrait mode
			// The bar is looked up only in portrait; onCreateOptionsMenu uses it on portrait
			// screens that are not sw600.
			bar = (BottomMenuBar) getView().findViewById(R.id.new_rem_menu_bar);
		}
	}
	
	/**
	 * When isContentChanged reports edits, shows NotSavedDialog with this fragment as its save
	 * listener; otherwise it finishes the activity at once.
	 */
	public void onBackPressed() {
		if (isContentChanged()) {
			DialogFragment dialog = NotSavedDialog.getInstance(this, null);
			dialog.show(getChildFragmentManager(), "dialog");
		} else {
			getActivity().finish();
		}
	};
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		//Inflate menu in PORTRAIT orientation
		Menu menuStartStop;
		// Landscape or sw600 inflates into the real action bar menu; otherwise it inflates into a
		// detached MenuBuilder whose items go to the bottom bar.
		if (isLandscape() || getResources().getBoolean(R.bool.is600sw)) {
			menuStartStop = menu;
		} else {
			menuStartStop = new MenuBuilder(getActivity());
		}
		// Only the first item's icon is collected, so the second slot stays null.
		Drawable[] icons = new Drawable[2];
		if (goal == null) {
			inflater.inflate(R.menu.new_habit_add, menuStartStop);
			icons[0] = menuStartStop.getItem(0).getIcon();
		} else {
			inflater.inflate(R.menu.new_habit_edit, menuStartStop);
			icons[0] = menuStartStop.getItem(0).getIcon();
		}
		
		// This is the exact complement of the earlier branch, so the bottom bar is filled only
		// when the detached MenuBuilder was used.
		if (!isLandscape() && !getResources().getBoolean(R.bool.is600sw)) {
			menuBottomItems = new ArrayList<MenuItem>();
			for (int i =0; i < menuStartStop.size(); i++) {
				menuBottomItems.add(menuStartStop.getItem(i));
			}
			bar.setContent(this, R.layout.fragment_new_reminder_bottom_bar_item, R.id.new_rem_bottom_bar_button, R.id.new_rem_bottom_bar_button, menuBottomItems, icons);
		}
	}

	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Carries the result extras back to the calling activity.
		Intent intent = new Intent();
		
		switch (item.getItemId()) {
		case android.R.id.home:
			((BaseActivity) getActivity()).toggleSlidingMenuIfAvailable();
			break;
		
		// Validates, then inserts a new custom goal through onCreate (null if a DAO call failed),
		// returns it as the GOAL extra and marks active habits as updated.
		case R.id.new_habit_edit:
			if (isValid()) {
				Goal goal = onCreate();
				intent.putExtra(GOAL, goal);
				getActivity().setResult(Activity.RESULT_OK, intent);
				SharedPrefsManager.getInstance(getActivity()).updateActiveHabits(true);
				getActivity().finish();
			}
			
			break;
		// Validates, then updates the held goal through onEdit and returns ADDED=true with the
		// habit id read from the intent.
		case R.id.new_habit_create:
			if (isValid()) {
				onEdit();
				intent.putExtra(ADDED, true);
				intent.putExtra(HABIT_PACKED_POSITION, habitId);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
			break;
		default:
			break;
		}
		// Reports every item as handled, including unknown ids.
		return true;
	}
	
	@SuppressWarnings("deprecation")
	private BaseAdapter getAdapterForSpinner(){
		List<Map<String, Object>> res = new ArrayList<Map<String,Object>>();
		Map<String, Object> child;
		Category personal = null;
		try {
			Dao<Category, String> cDao = helper.getCategoryDao();
			QueryBuilder<Category, String> cBuilder = cDao.queryBuilder();
			// Fetches only the name and key columns, which are all the rows need.
			cBuilder.selectColumns("name", "key");
			PreparedQuery<Category> cPrep = cBuilder.prepare();
			
			List<Category> categories = cDao.query(cPrep);
			for (Category category : categories) {
				// The "custom" category is held back and appended last; for example, a query
				// returning work, custom, health yields the rows work, health, custom.
				if (!category.getKey().equals("custom")) {
					child = new HashMap<String, Object>(3);
					child.put(TEXT, category.getName());
					child.put(KEY, category.getKey());
					child.put(IMAGE, ExpandableListHelper.getImageByCategory(category.getKey(), getActivity()));
					res.add(child);
				} else {
					personal = category;
				}
			}
			child = new HashMap<String, Object>(3);
			child.put(TEXT, personal.getName());
			child.put(KEY, personal.getKey());
			child.put(IMAGE, ExpandableListHelper.getImageByCategory(personal.getKey(), getActivity()));
			res.add(child);
		} catch (SQLException e) {
			// After an SQL error, the adapter is still built from whatever rows were collected,
			// possibly none.
			e.printStackTrace();
		}
		NewRemSpinnerAdapter adapter = new NewRemSpinnerAdapter(getActivity(), res, R.layout.fragment_new_reminder_spinner_item, new String[] {TEXT, IMAGE}, new int[] {R.id.new_rem_spinner_item_text, R.id.new_rem_spinner_item_image});
		adapter.setDropDownViewResource(R.layout.fragment_new_reminder_spinner_item);
		return adapter;
	}
	
	/**
	 * SimpleAdapter that keeps its row list so positions can be found by key or text, and that can
	 * grey its text when inactive.
	 */
	public class NewRemSpinnerAdapter extends SimpleAdapter{

		List<? extends Map<String, ?>> mData;
		boolean active =true;
		
		public NewRemSpinnerAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			// Keeps the same list reference handed to SimpleAdapter, so searches see the rows
			// being displayed.
			mData = data;
		}
		
		/**
		 * Returns the position matching the key, or 0 if none matches
		 */
		public int getPositionByKey(String key){
			// Linear search in which the first matching row wins when keys repeat.
			for (int i = 0; i < mData.size(); i++) {
				if (((String) mData.get(i).get(KEY)).equals(key)) {
					return i;
				}
			}
			return 0;
		}
		/**
		 * Returns the position matching the text, or 0 if none matches
		 */
		public int getPositionByText(String text){
			// Same linear search as getPositionByKey, but matching the TEXT entry instead.
			for (int i = 0; i < mData.size(); i++) {
				if (((String) mData.get(i).get(TEXT)).equals(text)) {
					return i;
				}
			}
			return 0;
		}
		
		/**
		 * The colour is changed only while inactive; when active, the colour from the item layout
		 * is kept.
		 */
		@Override
		public void setViewText(TextView v, String text) {
			super.setViewText(v, text);
			if (!active) {
				v.setTextColor(getResources().getColor(R.color.text_group));
			}
		}
		
		public void setActive(boolean active) {
			this.active = active;
		}
	}
	
	/**
	 * Inserts a new custom goal from the form and the radio-driven fields, and returns it, or null
	 * if a DAO call throws; callers run isValid first because the weeks parse below is not caught
	 * here.
	 */
	@SuppressWarnings("unchecked")
	private Goal onCreate(){
		DatabaseHelper helper = (DatabaseHelper) ((BaseActivity)getActivity()).getDatabaseHelper();
		Goal goal;
		try {
			Dao<Goal, Integer> goalDao = helper.getGoalDao();
			Dao<Category, String> catDao = helper.getCategoryDao();
			// The Category DAO is keyed by String, so the KEY of the selected row map is used as
			// the id.
			Category category =catDao.queryForId(((Map<String, String>) categories.getSelectedItem()).get(KEY));
			catDao.refresh(category);
			//Get content from fields
			String text = briefDescription.getText().toString();
			String fullText = completeDescription.getText().toString();
			int numOfWeeks = Integer.parseInt(this.numOfWeeks.getText().toString());

			
			goal = new Goal(category, text, fullText, numOfMissedDays, numOfWeeks, isConsecutiveWeeks);
			//Assign custom
			goal.setCustom(true);
			//Create Goal
			goalDao.create(goal);
			
			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
			easyTracker.send(MapBuilder.createEvent(CUSTOM_HABIT_CREATED, CUSTOM_HABIT_CREATED, null, null).build());
		} catch (SQLException e) {
			e.printStackTrace();
			goal = null;
		}
		return goal;
	}
	
	/**
	 * Reloads the held goal from the database, overwrites every editable value with the form
	 * contents and updates the row; it requires a non-null goal and a prior isValid pass, and SQL
	 * errors are only printed.
	 */
	@SuppressWarnings("unchecked")
	private void onEdit(){
		try {
			Dao<Goal, Integer> goalDao = helper.getGoalDao();
			goalDao.refresh(goal);
			//Get content from fields
			String text = briefDescription.getText().toString();
			String fullText = completeDescription.getText().toString();
			int numOfWeeks = Integer.parseInt(this.numOfWeeks.getText().toString());
			
			Dao<Category, String> catDao = helper.getCategoryDao();
			Category category =catDao.queryForId(((Map<String, String>) categories.getSelectedItem()).get(KEY));
			goal.setAll(category, text, fullText, numOfMissedDays, numOfWeeks, isConsecutiveWeeks);
			goalDao.update(goal);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean isContentChanged() {
		// Short-circuiting makes the empty-weeks test run before parseInt; for example, a goal
		// with 3 weeks, a field reading "3" and nothing else altered gives false.
		if (goal!=null) {
			// An empty weeks field, new texts or another category count as changes too.
			if (goal.isConsecutiveWeeks() != isConsecutiveWeeks || numOfWeeks.getText().toString().length() == 0
					|| Integer.parseInt(numOfWeeks.getText().toString()) != goal.getNumOfWeeks() || numOfMissedDays != goal.getNumOfMissedDays()
					|| !briefDescription.getText().toString().equals(goal.getText())
					|| !completeDescription.getText().toString().equals(goal.getFullText() == null ? "" : goal.getFullText())
					|| !((Map<String, String>) categories.getSelectedItem()).get(KEY).equals(goal.getCategory().getKey())) {
				return true;
			} else {
				return false;
			}
		} else {
			// A new form counts as unchanged only when it still holds its defaults:
			// non-consecutive weeks, both descriptions empty, weeks empty or equal to
			// prefer_weeks_count, and missed days equal to 1.
			if (!isConsecutiveWeeks && (briefDescription.getText().toString().length() == 0) && (completeDescription.getText().toString().length()==0) && 
					(numOfWeeks.getText().toString().length()==0 || Integer.parseInt(numOfWeeks.getText().toString())==getResources().getInteger(R.integer.prefer_weeks_count)) && 
					numOfMissedDays == 1) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean onSaveResults() {
		boolean saved;
		if (isValid()) {
			if (goal != null) {
				onEdit();
			} else {
				onCreate();
			}
			getActivity().finish();
			saved = true;
		} else {
			saved = false;
		}
		return saved;
	}

	@Override
	public void onCancel() {
	}
	
	/**
	 * Stops at the first failing check and shows its toast; for example, "8" weeks gives the limit
	 * toast, "abc" gives the integer toast, and a description of only spaces gives the fill-in
	 * toast.
	 */
	private boolean isValid(){
		boolean valid = false;
		Resources res = getResources();
		//check for brief description
		if (briefDescription.getText().toString().length()==0 || briefDescription.getText().toString().replace(" ", "").length()==0) {
			Toast.makeText(getActivity(), res.getString(R.string.toast_fill_in_the_field), Toast.LENGTH_LONG).show();
		} else {
			//check for inserted number of weeks
			if (numOfWeeks.getText().toString().length()==0) {
				Toast.makeText(getActivity(),R.string.toast_enter_weeks, Toast.LENGTH_LONG).show();
			} else {
				//check for integer
				try {
					Integer missedWeeks = Integer.parseInt(numOfWeeks.getText().toString());//trap for not supported char
					//check for max and min limit
					if (missedWeeks >= 1 && missedWeeks < 8) {
						valid = true;
					} else {
						Toast.makeText(getActivity(), R.string.toast_enter_weeks_limit, Toast.LENGTH_LONG).show();
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), R.string.toast_enter_weeks_integer, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		return valid;
	}
}
