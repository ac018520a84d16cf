/*
 * Imports habits from files in the background while keeping its dialogs alive across activity
 * changes: link() attaches a new activity and rebuilds whichever dialog was open, and unlink()
 * dismisses them. The dialogs and the import code share state through fields: isQuestionActive,
 * importAnalogs, importHabits, selectionResult and selectionResultMap. getActiveAnalogs pairs
 * imported active habits with existing active ones of the same text. removeAnalogs drops those
 * pairs from the import list, and importAnalogList writes the imported data onto the existing
 * habits. Subclasses supply the actual import in importList.
 */
package net.obmetra.zdravo.habitizer_library.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.obmetra.zdravo.habitizer_library.IDatabaseHelperContainer;
import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.SavedStatistics;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

/**
 * Base task for importing habits. Provides the progress dialog and the dialogs
 * for choosing between imported habits and their active analogs.
 */
public abstract class AbsImportWork extends AsyncTask<File, Integer, Void> {
	/**
	 * analog states
	 */
	public static final int SHOW_FIND_ANALOGS_DIALOG = 500,	SHOW_SELECT_HABITS_DIALOG = 501, SHOW_HABITS_LIST_DIALOG = 502;
	/**
	 * analog map keys
	 */
	public static final int IMPORTED = 1010, CURRENT = 1011;
	/**
	 * headers for non-custom and custom habit sections
	 */
	protected static final String NON_CUSTOM = "Active Habits", CUSTOM = "Custom Habits";
	/**
	 * shared preference keys
	 */
	public static final String USER_IMPORT_HABITS_FROM_LITE = "User import habits from lite";
	/**
	 * @param v - view which contains progress till now
	 */
	protected View v;
	/**
	 * @param states - array of states
	 */
	protected String[] states;
	/**
	 * @param Activity - current activity which initiate checking
	 */
	protected Activity activity;
	/**
	 * progress for importing
	 */
	protected int currentProgress = 0;
	/**
	 * @param progress - dialog which showing with render progress
	 */
	protected AlertDialog progress;
	/**
	 * @param showHabitsList - dialog which shows the found differences
	 */
	protected AlertDialog showHabitsList;
	/**
	 * @param progressDialogText - TextView which shows state of process
	 */
	protected TextView progressDialogText;
	/**
	 * @param findAnalogs - dialog which shows is need to find the differences
	 */
	protected AlertDialog findAnalogs;
	/**
	 * @param selectHabits - dialog which shows all found analogs (differences) if they existed
	 */
	protected AlertDialog selectHabits;
	/**
	 * @param analogs - list of maps of analogs
	 */
	protected List<Map<Integer, TargetGoal>> analogs;
	/**
	 * @param importHabits - false if user refused importing
	 */
	protected boolean importHabits = true;
	/**
	 * @param selectionResult - selection state
	 */
	protected int[] selectionResult;
	/**
	 * @param helper - current helper
	 */
	protected AbsDatabaseHelper helper;
	/**
	 * @param isQuestionActive - shows is question "would you like to find analogs" is active
	 */
	protected boolean isQuestionActive = false;
	/**
	 * @param importAnalogs - shows is the analogs in list which equals or similar to active need to import
	 */
	protected boolean importAnalogs = false;
	/**
	 * @param isRun - shows that process is running now
	 */
	protected boolean isRun = true;
	/**
	 * @param dsAdapter - {@link DialogSelectAdapter}
	 */
	protected DialogSelectAdapter dsAdapter;
	/**
	 * @param selectionResultMap - creates in {@link DialogSelectAdapter} and marks positions that user selected or clicked
	 */
	protected boolean[] selectionResultMap;
	/**
	 * @param failed - true if reading or storing the imported data failed
	 */
	protected boolean failed = false;
	
	/**
	 * Only the activity is stored here; helper stays null until link() runs.
	 */
	public AbsImportWork(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * concat new activity with this asynk task
	 * @param Activity - current activity which initiate checking
	 */
	public void link(Activity activity) {
		this.activity = activity;
		// The activity must implement IDatabaseHelperContainer, or this cast throws
		// ClassCastException.
		helper = ((IDatabaseHelperContainer)activity).getDatabaseHelper();
		// v is set only by getProgressDialog, so nothing is rebuilt until a progress dialog has
		// been shown once and the task is still running.
		if(v != null && isRun) {
			progress = getProgressDialog();
			progress.show();
			if (this.isQuestionActive) {
				// A non-null showHabitsList means that dialog was built before. It is recreated
				// against the new activity but reuses dsAdapter and selectionResultMap, so earlier
				// marks survive.
				if (this.showHabitsList != null) {
					this.showHabitsList = getShowHabitsListDialog();
					this.showHabitsList.show();
				} else {
					// With no selection made and no select dialog built, the user had not yet
					// answered the first question, so it is asked again.
					if (selectionResult == null && this.selectHabits == null) {
						this.findAnalogs = getFindAnalogsDialog();
						this.findAnalogs.show();
					} else {
						// The rebuilt DialogAdapter allocates selectionResult only when it is
						// null, so earlier radio choices are kept.
						if (this.selectHabits != null) {
							this.selectHabits = getSelectHabitsDialog();
							this.selectHabits.show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * deconcat old activity
	 */
	public void unlink() {
		// The dialogs are dismissed, but findAnalogs and selectHabits stay non-null; link() relies
		// on that to decide which dialog to show again.
		this.activity = null;
		if(progress != null) {
			progress.dismiss(); 
			progress = null;
		}
		if(this.findAnalogs != null) 
			findAnalogs.dismiss();
		if(this.selectHabits != null) 
			selectHabits.dismiss();
	}
	
	/**
	 * Imports a statistics in shared preferences.
	 * @param list - list of saved statistics entries
	 */
	protected void importStatistics(List<SavedStatistics> list) {
		// An empty list returns at once; a null list would throw here.
		if(list.isEmpty()) return;
		for(SavedStatistics item : list) {
			// Each entry is passed on separately, so two entries with the same key are both
			// passed.
			SharedPrefsManager.getInstance(activity).countStatistics(item.getKey(), item.getCount());
		}
	}
	
	/**
	 * minimal window where show the analyze
	 */
	protected AlertDialog getProgressDialog() {
		AlertDialog.Builder b;
		// Assigning v here is what later lets link() know the progress dialog existed.
		v = View.inflate(activity, R.layout.import_preference, null);
		progressDialogText = (TextView)v.findViewById(R.id.import_preference_text);
		b = new AlertDialog.Builder(activity);
		b.setView(v);
		// Not cancelable, so the back key cannot close the progress dialog; only code dismisses
		// it.
		b.setCancelable(false);
		return b.create();
	}
	
	protected AlertDialog getFindAnalogsDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.dialog_import_analogs_title);
		dialog.setMessage(R.string.dialog_import_analogs_message);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.choose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing opens the per-habit dialog, and isQuestionActive stays true until that
				// dialog is answered.
				selectHabits = getSelectHabitsDialog();
				selectHabits.show();
			}
		});
		dialog.setNegativeButton(R.string.dialog_import_radio_import, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets importAnalogs while selectionResult stays null, because no selection dialog
				// was built on this path.
				importAnalogs = true;
				isQuestionActive = false;
			}
		});
		// With setCancelable(false) the back key does not fire this listener; only an explicit
		// cancel() does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(activity, R.string.dialog_import_analogs_cancel, Toast.LENGTH_LONG).show();
				isQuestionActive = false;
			}
		});
		// Keeping the current habits ends the question but leaves importAnalogs false.
		dialog.setNeutralButton(R.string.dialog_import_analogs_current, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isQuestionActive = false;
			}
		});
		return dialog.create();
	}
	
	/**
	 * Reads the analogs field, so analogs must be filled before this dialog is built.
	 */
	protected AlertDialog getSelectHabitsDialog() {
		ListView list = new ListView(activity);
		// Below API 14 the list gets an explicit white background.
		if(android.os.Build.VERSION.SDK_INT < 14)
			list.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setLayoutParams(lParams);
		DialogAdapter adapter = new DialogAdapter(analogs);
		list.setAdapter(adapter);
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setView(list);
		b.setCustomTitle(null);
		// Both closing paths set importAnalogs. The per-row choice is left in selectionResult,
		// which defaults to CURRENT for rows the user did not touch.
		b.setPositiveButton(R.string.choose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				importAnalogs = true;
				isQuestionActive = false;
			}
		});
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				importAnalogs = true;
				isQuestionActive = false;
			}
		});
		return b.create();
	}
	
	/**
	 * Uses dsAdapter, so a DialogSelectAdapter must exist first. List positions include section
	 * headers, and selectionResultMap is indexed by those same positions.
	 */
	protected AlertDialog getShowHabitsListDialog() {
		final ListView list = new ListView(activity);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		
		if(android.os.Build.VERSION.SDK_INT < 14)
			list.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setLayoutParams(lParams);
		list.setAdapter(dsAdapter);
		
		b.setTitle(R.string.import_lite_title);
		b.setView(list);
		b.setCancelable(false);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only checked positions are set to true, and none are reset to false, so marks
				// from an earlier confirmation remain.
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for(int i = 0; i < list.getAdapter().getCount(); i++) {
					if(checked.get(i)) selectionResultMap[i] = true;
				}
				isQuestionActive = false;
			}
		});
		b.setNeutralButton(R.string.import_lite_all, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Marks every slot of the map, header slots included. The map can be longer than
				// the list: with 3 plain and 0 custom habits, the map has 5 slots but the list has
				// 4 rows.
				for(int i = 0; i < selectionResultMap.length; i++) {
					selectionResultMap[i] = true;
				}
				isQuestionActive = false;
			}
		});
		b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isQuestionActive = false;
				// Declining leaves selectionResultMap untouched and only clears importHabits.
				importHabits = false;
			}
		});
		return b.create();
	}
	
	/**
	 * Only imported targets whose goal is active are checked. A pair is made when an active goal
	 * with the same text exists and a target row refers to it, and each pair is stored as a map
	 * under IMPORTED and CURRENT.
	 */
	@SuppressLint("UseSparseArrays")
	protected List<Map<Integer, TargetGoal>> getActiveAnalogs(AbsDatabaseHelper helper, List<TargetGoal> targets) throws SQLException {
		Dao<TargetGoal, Integer> tDao = helper.getTargetGoalDao();
		Dao<Goal, Integer> gDao = helper.getGoalDao();
		List<Map<Integer, TargetGoal>> result = new ArrayList<Map<Integer,TargetGoal>>(targets.size());
		QueryBuilder<Goal, Integer> qBuilder = gDao.queryBuilder();
		QueryBuilder<TargetGoal, Integer> tBuilder = tDao.queryBuilder();
		for(TargetGoal target : targets) {
			if(target.getGoal().isActive()) {
				// and(2) joins the two eq clauses into one AND condition on text and active.
				qBuilder.where().eq("text", target.getGoal().getText()).eq("active", true).and(2);
				Goal g = gDao.queryForFirst(qBuilder.prepare());
				// Clearing resets the builder so this habit's conditions do not carry into the
				// next query.
				qBuilder.clear();
				if(g == null) continue;
				
				tBuilder.where().eq("id_goal", g.getId());
				TargetGoal act = tDao.queryForFirst(tBuilder.prepare());
				// A goal that no target row refers to is no analog; the habit is imported as new.
				if(act == null) continue;
				Map<Integer, TargetGoal> child = new HashMap<Integer, TargetGoal>(2);
				child.put(IMPORTED, target);
				child.put(CURRENT, act);
				result.add(child);
			}
		}
		return result;
	}
	
	/**
	 * For each analog, removes the first active target whose goal text matches the analog's
	 * imported goal. Breaking after the removal avoids reading a shifted index. Two imported
	 * active habits named "X" with one analog lose only the first.
	 */
	protected void removeAnalogs(List<TargetGoal> targets, List<Map<Integer, TargetGoal>> analogs) {
		for(Map<Integer, TargetGoal> map : analogs) {
			for(int index = 0; index < targets.size(); index++) {
				Goal to = targets.get(index).getGoal();
				Goal from = map.get(IMPORTED).getGoal();
				if(to.getText().equals(from.getText()) && to.isActive()) {
					targets.remove(index);
					break;
				}
			}
		}
	}
	
	/**
	 * Each map holds an imported target and the existing target it replaces. If the imported
	 * goal's category key is not found, that pair is skipped and nothing is changed for it.
	 */
	protected void importAnalogList(AbsDatabaseHelper databaseHelper, List<Map<Integer, TargetGoal>> targets, Context context) throws SQLException {
		Log.d("DEBUG", "importAnalogList");
		Dao<Goal, Integer> gDao = databaseHelper.getGoalDao();
		Dao<TargetGoal, Integer> tDao = databaseHelper.getTargetGoalDao();
		Dao<Current, Integer> curDao = databaseHelper.getCurrentDao();
		Dao<Category, String> catDao = databaseHelper.getCategoryDao();
		QueryBuilder<Category, String> cBuilder = catDao.queryBuilder();
		QueryBuilder<Current, Integer> curBuilder = curDao.queryBuilder();
		HabitNotificationManager manager = HabitNotificationManager.getInstance(context);
		for(int i = 0; i < targets.size(); i++) {
			TargetGoal imported = targets.get(i).get(IMPORTED);
			Goal goal = imported.getGoal();
			cBuilder.where().eq("key", goal.getCategory().getKey());
			Category category = catDao.queryForFirst(cBuilder.prepare());
			cBuilder.clear();
			if(category != null) {
				// Only the imported goal object gets the found category; the current goal keeps
				// its own.
				goal.setCategory(category);
				TargetGoal current = targets.get(i).get(CURRENT);
				// The old notification is removed before the notification settings are
				// overwritten.
				current.deleteNotification(databaseHelper, context);
				databaseHelper.createOrUpdateMotivator(imported.getGoal().getMotivator());
				// The text is not copied, because the pair was matched on equal text.
				current.getGoal().setFullText(goal.getFullText());
				current.getGoal().setNumOfMissedDays(goal.getNumOfMissedDays());
				current.getGoal().setNumOfWeeks(goal.getNumOfWeeks());
				current.getGoal().setActive(true);
				current.setDays(imported.getDays());
				current.setHasNotification(imported.isHasNotification());
				current.setNotificationTime(imported.getNotificationTime());
				gDao.update(current.getGoal());
				// All Current rows of the existing target are deleted before the imported rows are
				// attached, so old and imported progress never mix.
				curBuilder.where().eq("target_goal", current);
				curDao.delete(curDao.query(curBuilder.prepare()));
				curBuilder.clear();
				tDao.update(current);
				if(current.isHasNotification()) {
					// A new notification is created only when the imported settings enable one.
					manager.createNotification(manager.createNotificationRecord(current, databaseHelper), false, databaseHelper);
				}
				List<Current> imports = imported.getExpCurrentList();
				for(Current cur : imports) {
					// Each imported row is re-pointed to the existing target before it is created.
					cur.setTargetGoal(current);
					curDao.create(cur);
				}
			}
		}
	}

	/**
	 * Shows one row per analog with a radio choice between the imported and the current version.
	 * Choices go to the shared selectionResult, which is made once with every entry CURRENT and
	 * then kept across rebuilds.
	 */
	protected class DialogAdapter extends BaseAdapter {
		List<Map<Integer, TargetGoal>> analogs;
		
		public DialogAdapter(List<Map<Integer, TargetGoal>> analogs) {
			this.analogs = analogs;
			if(selectionResult == null) {
				selectionResult = new int[analogs.size()];
				for(int i = 0; i < selectionResult.length; i++)
					selectionResult[i] = CURRENT;
			}
		}

		@Override
		public int getCount() {
			return analogs.size();
		}

		@Override
		public Object getItem(int position) {
			return analogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inf = activity.getLayoutInflater();
			// A fresh view is inflated on every call, so no recycled row keeps a listener bound to
			// another position.
			View view = inf.inflate(R.layout.import_select_dialog_item, null);
			
			TextView curView = (TextView)view.findViewById(R.id.import_dialog_habit_name);
			curView.setText(analogs.get(position).get(IMPORTED).getGoal().getText());
			RadioGroup gr = (RadioGroup)view.findViewById(R.id.import_dialog_group);
			// Only IMPORTED is checked in code; otherwise the layout's own initial state is shown.
			if(selectionResult[position] == IMPORTED) gr.check(R.id.import_dialog_import_btn);
			gr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any id other than the current button counts as IMPORTED, including -1, which
					// RadioGroup passes when the check is cleared.
					if(checkedId == R.id.import_dialog_current_btn) selectionResult[position] = CURRENT;
					else selectionResult[position] = IMPORTED;
				}
			});
			return view;
		}
		
	}
	
	/**
	 * Simple adapter implementation which provide sections with different types of items.
	 *
	 */
	protected class DialogSelectAdapter extends BaseAdapter {
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SECTION = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1; // while here is only 2 views
		private List<String> mData = new ArrayList<String>();
		private TreeSet<Integer> mSections = new TreeSet<Integer>();

		public DialogSelectAdapter(List<TargetGoal> tGoals, List<Goal> cGoals) {
			if(selectionResultMap == null) {
				// The map is sized with two header slots even when a section is left out, and it
				// is kept if it already exists.
				selectionResultMap = new boolean[tGoals.size() + cGoals.size() + 2]; // +2 for header
			}
			// Example: 2 plain and 1 custom habit give rows header, plain, plain, header, custom,
			// at positions 0 to 4.
			addSeparator(NON_CUSTOM, tGoals.size()); // amount of non-custoum habbits
			for(TargetGoal tg : tGoals) {
				addItem(tg.getGoal().getText());
			}
			addSeparator(CUSTOM, cGoals.size()); // amount of custom habits
			for(Goal g : cGoals) {
				addItem(g.getText());
			}
		}
		
		/**
		 * adds a regular row
		 * @param item
		 */
		public void addItem(final String item) {
			mData.add(item);
		}

		/**
		 * adds a section header
		 * @param headerName
		 */
		public void addSeparator(final String headerName, int collectionSize) {
			// An empty section gets no header row.
			if(collectionSize == 0) return; // is collection has not elements just ignore
			mData.add(headerName);
			// The header was just added, so position is its index in mData.
			int position = mData.size() == 0 ? 0 : mData.size() - 1;
			mSections.add(position);
		}

		@Override
		public int getItemViewType(int position) {
			// Header rows are told apart from items only by their position in mSections.
			return mSections.contains(position) ? TYPE_SECTION : TYPE_ITEM;
		}
		
		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			int type = getItemViewType(position);
			ViewHolder holder;
			// Recycled views are reused only because getViewTypeCount lets the list hand back a
			// view of the same type.
			if(view == null) {
				LayoutInflater inf = activity.getLayoutInflater();
				holder = new ViewHolder();
				switch (type) {
				case TYPE_ITEM:
					view = inf.inflate(R.layout.import_list_item_ch, null);
					// The CheckedTextView is kept in the textView field, since only setText is
					// used on it.
					holder.textView = (CheckedTextView)view.findViewById(R.id.import_item_check);
					break;
				case TYPE_SECTION:
					view = inf.inflate(R.layout.import_header, null);
					holder.textView = (TextView)view.findViewById(R.id.list_import_header);
					break;
				}
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.textView.setText(mData.get(position));
			return view;
		}
		
		class ViewHolder {
			public TextView textView;
			public CheckedTextView checkView;
		}
		
	}
	
	/**
	 * Subclasses store the given targets, with the user's current goals and motivators passed in
	 * alongside them.
	 */
	protected abstract void importList(AbsDatabaseHelper databaseHelper, List<TargetGoal> items, Context context, List<Goal> currentGoals, List<Motivator> currentMotivators) throws SQLException;
	
}
