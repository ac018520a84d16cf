/*
 * Builds a retained fragment for previewing and editing a habit goal. Preset goals get a read-only
 * layout; custom or new goals get an editable one with a category spinner. setGoal,
 * setPackedPosition and setOnPreviewDialogListener are expected before the view is created, since
 * onCreateView reads goal and the OK handlers use the listener and position. The stored goal and
 * its working copy, editedGoal, are kept apart: the controls write into the copy, and only OK
 * copies it back with setAll or hands it to the listener. Notification days live in
 * notificationDays, mirrored by seven toggle buttons, and undoNotificationDays is the snapshot the
 * undo toast restores after select-all.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.SuperToast.Icon;
import com.github.johnpersano.supertoasts.SuperToast.Type;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnCreateHabitListener;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator.State;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.ExpandableListHelper;
import net.obmetra.zdravo.habitizer_library.utils.NavigationUtils;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.habitizer_library.utils.ThemeSwitcher;
import net.obmetra.zdravo.habitizer_library.utils.view.MotivatorsViewFactory;
import net.simonvt.numberpicker.NumberPicker;

/**
 * Subclasses supply the access rules, the notification checkbox and time handling, and the layout
 * holding the day buttons through the abstract hooks.
 */
public abstract class AbsHabitPreviewFragment extends SherlockFragment {

	/**
	 * Map keys for each category row built by getAdapterForSpinner; TEXT and IMAGE are bound to
	 * the row views, and KEY identifies the category in lookups and queries.
	 */
	public static final String KEY = "key";
	public static final String TEXT = "text";
	public static final String IMAGE = "image";
	/**
	 * Bounds for the weeks picker. MAX_WEEKS applies only when PromotionsHelper does not block
	 * premium access; otherwise the picker stops at DEFAULT_WEEKS, which is also the starting
	 * value when there is no edited goal.
	 */
	protected static int MIN_WEEKS = 1;
	protected static int DEFAULT_WEEKS = 3;
	protected static int MAX_WEEKS = 52;
	/**
	 * Motivator chosen in the motivators activity, or null; on OK it is marked ACTIVE, saved and
	 * attached to editedGoal.
	 */
	protected Motivator motivator;
	protected TextView name, description;
	protected Spinner category;
	protected TextView weeksWord;
	
	protected Spinner difficult;
	/**
	 * Entries shown by difficult; the adapter wraps this same list, so resetDifficultyModesSpinner
	 * refills it in place rather than replacing it.
	 */
	protected ArrayList<String> difficultyList;
	protected ArrayAdapter<String> difficultyAdapter;
	
	protected LinearLayout selectDays;
	
	protected ToolTipRelativeLayout mToolTipFrameLayout;
	protected ToolTipView helpView;
	/**
	 * wasClicked tells the undo toast's dismiss handler that undo was pressed. selectAllClicked is
	 * true only while select-all is toggling days, so the day listeners leave the undo snapshot
	 * alone.
	 */
	private boolean wasClicked, selectAllClicked;
	protected View dialogParentView;
	protected SuperActivityToast undoToast;
	// current notification days and their backup used by undo
	protected boolean[] notificationDays;
	/**
	 * Index 0 is Sunday through index 6 Saturday, matching the order of the weekday names the
	 * buttons are built from.
	 */
	protected boolean[] undoNotificationDays;
	
	/**
	 * goal is the stored goal being shown, or null for a new habit; editedGoal is the working copy
	 * that the controls change.
	 */
	protected Goal goal, editedGoal;
	
	protected OnCreateHabitListener listener;
	/**
	 * Passed back unchanged to listener.onAddHabit when an existing goal is saved.
	 */
	protected long packedPosition;
	
	/**
	 * Because the instance is retained, fields such as notificationDays, editedGoal and motivator
	 * survive while onCreateView runs again for the new activity.
	 */
	public AbsHabitPreviewFragment() {
		// Prevent from being destroyed on orientation change
		setRetainInstance(true);
	}
	
	/**
	 * On creating basic settings
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A null goal (new habit) or a custom one gets the editable layout with a category
		// spinner; preset goals get the fixed layout.
		int layout;
		if (goal == null || goal.isCustom())
			layout = R.layout.dialog_edit_habit_custom;
		else layout = R.layout.dialog_edit_habit;
				
		dialogParentView = getActivity().getLayoutInflater().inflate(layout, null);
		
		// refresh reloads the goal's category row from the database, so its name and key are
		// filled before initialize or the spinner lookup reads them.
		if (goal != null) {
			try {
				((AbsBaseActivity) getActivity()).getDatabaseHelper().getCategoryDao().refresh(goal.getCategory());			
				// The retained fragment keeps days changed before a rotation.
				if (notificationDays == null)
					inflateDays(); 
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		else if (notificationDays == null) notificationDays = new boolean[] {true, true, true, true, true, true, true};
		
		// The undo snapshot starts equal to the current days.
		undoNotificationDays = backupNotificationDays();
		if (goal != null && !goal.isCustom())
			initialize(dialogParentView);
		else initializeEditable(dialogParentView);
		
		return dialogParentView;
	}
	
	/**
	 * Handles result from the motivators activity: if motivator was created or selected
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes leave the form unchanged.
		if (resultCode == Activity.RESULT_OK) {
			motivator = (Motivator) data.getSerializableExtra("motivator");
			((AbsBaseActivity) getActivity()).getDatabaseHelper().createOrUpdateMotivator(motivator);
			// Builds a display view for the motivator's type and binds its data; tapping it
			// reopens that motivator's configuration.
			MotivatorsViewFactory viewFactory = MotivatorsViewFactory.newInstance(getActivity(), null); 
			View v = viewFactory.createView(motivator.getType(), false);
			viewFactory.setData(v, motivator);
			v.setOnClickListener(onMotivatorClickListener);
			ViewGroup root = (ViewGroup) getView().findViewById(R.id.motivator_select);
			// Swaps the add button for the motivator container, which then holds the new view.
			root.findViewById(R.id.add_new_motivator).setVisibility(View.GONE);
			ViewGroup frRoot = (ViewGroup) root.findViewById(R.id.motivator_root);
			frRoot.setVisibility(View.VISIBLE);
			frRoot.addView(v);
		}
	}
	
	/**
	 * Creates a copy of week days array that indicates whether day is selected as notification day
	 */
	private boolean[] backupNotificationDays() {
		// Returns an independent copy, so later toggles to notificationDays do not change the
		// snapshot.
		return Arrays.copyOf(notificationDays, notificationDays.length);
	}

	/**
	 * Initializes layout with basic settings
	 *@param v layout
	 */
	protected void initialize(View v) {
		// Preset goals show the category as fixed text, with its icon drawn to the left.
		TextView categoryName = (TextView) v.findViewById(R.id.habit_status_category);
		categoryName.setText(goal.getCategory().getName());
		categoryName.setCompoundDrawablesWithIntrinsicBounds(
				getActivity().getResources().getDrawable(ExpandableListHelper.getImageByCategory(goal.getCategory().getKey(), getActivity())), null, null, null);
		categoryName.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding5));
		
		// Here name and description are plain text views; setupDefault fills them from editedGoal.
		name = (TextView) dialogParentView.findViewById(R.id.habit_status_brief);
		description = (TextView) dialogParentView.findViewById(R.id.habit_status_complete);		
	
		v.findViewById(R.id.ok_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On OK, the days are encoded into editedGoal and the motivator is activated and
				// saved. editedGoal is then copied into goal and goal is updated in the database.
				// Last, the listener is told which position changed and the fragment is popped.
				if (isValid()) {
					editedGoal.setDays(getDays());
					
					try {
						if (motivator != null) {
							motivator.setState(State.ACTIVE);
							((AbsBaseActivity) getActivity()).getDatabaseHelper().
							getMotivatorDao().update(motivator);
						}
						
						editedGoal.setMotivator(motivator);
						goal.setAll(editedGoal);
						((AbsBaseActivity) getActivity()).getDatabaseHelper().getGoalDao().update(goal);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
					// Exceptions from the database calls above are only printed, so the listener
					// is still called and the fragment still closes.
					listener.onAddHabit(packedPosition);
					
					((AbsBaseActivity) getActivity()).popBackStack();
				}
			}
		});		
	
		setupDefault(v);
	}
	
	/**
	 * Reads days string for Goal class
	 */
	protected String getDays() {
		// Encodes checked days as comma-separated numbers, with Sunday (index 0) as 7 and every
		// other day by its index. Example: indexes 0, 2 and 6 checked give "7,2,6,", and the
		// trailing comma is then cut to leave "7,2,6".
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (notificationDays[i]) {
				if (i == 0)
					result.append(7);
				else result.append(i);
				result.append(",");
			}
		}
		String s = result.toString();
		if (s.lastIndexOf(",") == s.length() - 1)
			s = s.substring(0, s.length() - 1);
		return s;
	}
	
	/**
	 * Defines notification days basing on a day mask String in Goal class
	 */
	protected void inflateDays() {
		// Reverses getDays: "7,2,6" sets indexes 0, 2 and 6 and clears the others. Entries that
		// are not integers are skipped, and a goal with no stored days gets all seven days.
		if (!goal.getDays().isEmpty()) {
			notificationDays = new boolean[] {false, false, false, false, false, false, false};
			String[] days = goal.getDays().split(",");
			for (String day: days) {
				try {
					int j = Integer.parseInt(day);
					if (j == 7)
						notificationDays[0] = true;
					else notificationDays[j] = true;
				} catch (NumberFormatException e) {}
			}
		} else notificationDays = new boolean[] {true, true, true, true, true, true, true};
	}
	
	/**
	 * Initializes layout with editable settings
	 * 
	 * @param v layout
	 */
	protected void initializeEditable(View v) {
		// The category spinner lists every category, with the custom one appended last.
		category = ((Spinner) v.findViewById(R.id.habit_category_spinner));
		category.setAdapter(getAdapterForSpinner(((AbsBaseActivity) getActivity()).getDatabaseHelper()));
		
		// Here name and description are editable fields.
		name = (EditText) dialogParentView.findViewById(R.id.habit_status_brief);
		description = (EditText) dialogParentView.findViewById(R.id.habit_status_complete);
		
		// do not allow editing without access rights
		if (goal != null && goal.isCustom() && !hasAccess()) {
			
			// The fields are filled now and made non-typing: TYPE_NULL keeps the soft keyboard
			// away, and a tap shows the access message instead.
			if (editedGoal != null) {
				name.setText(editedGoal.getText());
				description.setText(editedGoal.getFullText());
			}
			OnClickListener restrictListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					notifyUserAboutAccessRights();
				}
			};
			name.setInputType(InputType.TYPE_NULL);
			name.setOnClickListener(restrictListener);
			description.setInputType(InputType.TYPE_NULL);
			description.setOnClickListener(restrictListener);
		}
		
		// An existing goal selects its category by key, falling back to row 0 when the key is
		// absent. A new goal selects the last row, which getAdapterForSpinner fills with the
		// custom category.
		if (goal != null)
			category.setSelection(((NewRemSpinnerAdapter) category.getAdapter()).getPositionByKey(goal.getCategory().getKey()));
		else category.setSelection(category.getAdapter().getCount() - 1);
		
		category.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					Dao<Category, String> catDao = 
							((AbsBaseActivity) getActivity()).getDatabaseHelper().getCategoryDao();
					
					// Rows are maps, so the selected row's KEY is used to load the full Category,
					// which then becomes editedGoal's category.
					Category cat = catDao.queryForId((String) ((Map<String, Object>) category.getSelectedItem()).get(KEY));
					editedGoal.setCategory(cat);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		category.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without access the touch is consumed and the spinner disabled, so the touch does
				// not open the list.
				if (goal != null && goal.isCustom() && !hasAccess()) {
					notifyUserAboutAccessRights();
					v.setEnabled(false);
					return true;
				}
				return false;
			}
		});
		
		v.findViewById(R.id.ok_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Editable OK reads name and description, encodes the days, activates the
				// motivator and marks the copy custom. A new habit is then handed to the listener
				// as a Goal. An existing one is copied into goal and reported by packedPosition.
				// Unlike initialize, no goal update is written to the database here.
				if (isValid()) {
					editedGoal.setText(name.getText().toString());
					editedGoal.setFullText(description.getText().toString());
					
					editedGoal.setDays(getDays());
					
					try {
						if (motivator != null) {
							motivator.setState(State.ACTIVE);
							((AbsBaseActivity) getActivity()).getDatabaseHelper().
							getMotivatorDao().update(motivator);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					editedGoal.setMotivator(motivator);
					
					editedGoal.setCustom(true);
					if (goal == null)
						listener.onAddHabit(editedGoal);
					else {
						goal.setAll(editedGoal);
						listener.onAddHabit(packedPosition);
					}
					
					((AbsBaseActivity) getActivity()).popBackStack();
				}
			}
		});		
		
		setupDefault(v);
	}
	
	/**
	 * Shows message that changing name and description of custom goals is not allowed
	 */
	protected abstract void notifyUserAboutAccessRights();
	
	/**
	 * Gets if app allows changing name and description of custom goals 
	 * 
	 * @return true if changing is allowed
	 */
	protected abstract boolean hasAccess();
	
	@Override
	public void onPause() {
		super.onPause();
		if (undoToast != null)
			undoToast.dismiss();
	}
	
	/**
	 * Shows message that days and name should be set
	 * 
	 * @return false if any is wrong 
	 */
	protected boolean isValid() {
		// Spaces and newlines are removed before the length check, so a name made only of those is
		// rejected. The name check runs first, so at most one toast shows.
		Resources res = getResources();
		if (name.getText().toString().replace(" ", "").replace("\n", "").length()==0) { 
			Toast.makeText(getActivity(), res.getString(R.string.toast_fill_in_the_field), Toast.LENGTH_LONG).show();
			return false;
		} else if (isAllDaysUnchecked()) {
			Toast.makeText(getActivity(), R.string.toast_all_days_unchecked, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Tapping the tooltip closes it, so the reference is cleared to let the help button open a new
	 * one.
	 */
	final ToolTipView.OnToolTipViewClickedListener onToolTipClickListener = new ToolTipView.OnToolTipViewClickedListener() {
		@Override
		public void onToolTipViewClicked(ToolTipView toolTipView) {
			helpView = null;
		}
	};
	
	/**
	 * Shows the difficulty help as a tooltip anchored on the help view, coloured from the theme's
	 * card background attribute.
	 */
	private void showHelp(View help) {
		ToolTip toolTip = new ToolTip()
			.withText(R.string.preview_dialog_difficulty_help)
			.withColor(ThemeSwitcher.getAttributeValue(getActivity(), R.attr.cardItemBg));
		
		helpView = mToolTipFrameLayout.showToolTipForView(toolTip, help);
		helpView.setOnToolTipViewClickedListener(onToolTipClickListener);
	}
	
	/**
	 * Initializes the controls shared by both layouts
	 * 
	 * @param v layout
	 */
	@SuppressWarnings("unchecked")
	protected void setupDefault(final View v) {
		// Opens the motivators activity by action string, asking to select or add one, and passes
		// the current name. The result comes back in onActivityResult under MOTIVATORS_REQ.
		v.findViewById(R.id.add_new_motivator).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(getActivity().getString
						(R.string.notification_open_motivators_activity));
				intent.putExtra("select_motivator", true);
				intent.putExtra("add_new_motivator", true);
				intent.putExtra(NavigationUtils.GOAL_TEXT, name.getText().toString());
				startActivityForResult(intent, NavigationUtils.MOTIVATORS_REQ);
			}
		} );
		
		mToolTipFrameLayout = (ToolTipRelativeLayout) v.findViewById(R.id.activity_main_tooltipframelayout);
		final View help = v.findViewById(R.id.help);
		help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help button toggles the tooltip: a null helpView means none is showing.
				if (helpView == null)
					showHelp(help);
				else {
					helpView.remove();
					helpView = null;					
				}
			}
		});
		
		v.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener()	{

			@Override
			public void onClick(View v) {
				((AbsBaseActivity) getActivity()).popBackStack();
			}
		});
		
		difficult = (Spinner) v.findViewById(R.id.difficulty);
		difficult.setOnItemSelectedListener(
				new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Maps spinner position to allowed missed days. With three modes the
						// position equals the count (0 to 2), with two modes it gives 0 or 1, and
						// with the single hard mode it gives 0.
						if (difficultyList.size() == 3)					
							editedGoal.setNumOfMissedDays(position);
						else if (difficultyList.size() == 2)
							if (position == 0)
								editedGoal.setNumOfMissedDays(0);
							else editedGoal.setNumOfMissedDays(1);
						else editedGoal.setNumOfMissedDays(0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Nothing to do
					}
				});
		
		weeksWord = (TextView) v.findViewById(R.id.habit_status_scheme_weeks);
		final TextView weeksCount = (TextView) v.findViewById(R.id.habit_scheme);
		
		LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The weeks picker lives in its own inflated view used as a dialog body; the dialog is
		// built once and shown again on each tap.
		final ViewGroup weeksCountRoot = (ViewGroup) inflater.inflate(R.layout.dialog_set_number, null);
		
		final NumberPicker weeksPicker = (NumberPicker) weeksCountRoot.findViewById(R.id.preference_number_picker);
		// Blocking descendant focus keeps the picker's inner text field from taking keyboard
		// focus.
		weeksPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		weeksPicker.setMinValue(MIN_WEEKS);
		weeksPicker.setMaxValue(PromotionsHelper.blockedAccessToPremium(getActivity()) 
				? DEFAULT_WEEKS : MAX_WEEKS);
		
		// Starting value: the working copy's stored weeks, or DEFAULT_WEEKS when there is no copy
		// yet.
		weeksPicker.setValue(editedGoal == null ? DEFAULT_WEEKS : editedGoal.getNumOfWeeks());
		final AlertDialog selectWeeksDialog = new AlertDialog.Builder(getActivity()).setView(weeksCountRoot)
 				.setTitle(getString(R.string.toast_enter_weeks)).setPositiveButton(R.string.ok,
 				new DialogInterface.OnClickListener() {
 					@Override
 					public void onClick(DialogInterface dialog, int which) {
 						
 						if (editedGoal == null)
							editedGoal = new Goal();
 						
 						// The chosen count goes to editedGoal and the label; cancelling leaves
 						// both as they were.
 						int weeksNum = weeksPicker.getValue();
 						editedGoal.setNumOfWeeks(weeksNum);
 						weeksCount.setText(Integer.toString(weeksNum));	
 		 			}
 		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				weeksPicker.clearFocus();
 			}
 		}).create();
		
		weeksCount.setOnClickListener(new OnClickListener(){

			@Override 
			public void onClick(View v) {
 				selectWeeksDialog.show();
 			}
 		});
			
		// The shared fields are filled from the working copy. Without one, a fresh Goal is made
		// and copied from goal when there is one. From here on editedGoal is non-null, which the
		// listeners set up below rely on.
		if (editedGoal != null) {
			name.setText(editedGoal.getText());
			description.setText(editedGoal.getFullText());
			
			weeksCount.setText(Integer.toString(editedGoal.getNumOfWeeks()));
		} else {
			weeksCount.setText(Integer.toString(DEFAULT_WEEKS));
			editedGoal = new Goal();
			if(goal != null)
				editedGoal.setAll(goal);
		}
		
		RadioGroup rule = (RadioGroup) v.findViewById(R.id.new_rem_weeks_rule_group);
		// The rule radio reflects the stored goal; for a new goal the layout's default check
		// stays.
		if (goal != null) {
			if (!goal.isConsecutiveWeeks())
				rule.check(R.id.new_rem_not_consecutive_rule);
			else rule.check(R.id.new_rem_consecutive_rule);
		}
		rule.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.new_rem_not_consecutive_rule)
					editedGoal.setConsecutiveWeeks(false);
				else editedGoal.setConsecutiveWeeks(true);
			}
		});
		
		// The subclass inflates the notification and day-selection views into include_layout; the
		// ids looked up below must exist in the view it returns.
		View includedLayout = getIncludeLayout(((LinearLayout) v.findViewById(R.id.include_layout)));
		
		// The checkbox starts from the copy's flag, and changes are passed to the subclass hook.
		final CheckBox hasNotification = ((CheckBox) includedLayout.findViewById(R.id.notification_switcher));
		
		hasNotification.setChecked(editedGoal.hasNotification());

		
		hasNotification.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasNotificationCallback(buttonView, isChecked);
			}
		});
		
		TextView pickNotificationTime = (TextView) includedLayout.findViewById(R.id.pick_time_btn);
		
		Calendar calendar = Calendar.getInstance();
		// A stored time such as "7:30" is split on ':' to set hour 7 and minute 30 on today's
		// calendar; without one, the current time is used.
		if (editedGoal.getNotificationTime() != null &&	
			!editedGoal.getNotificationTime().isEmpty()) {
			String[] time = editedGoal.getNotificationTime().split(":");
    		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
    		calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
    	}
		
		// Shown in the device's 12- or 24-hour style, for example "7:30" or "7:30 AM". It is
		// always stored in editedGoal as "H:mm", so a goal with no time gets the current time
		// written in.
		if (DateFormat.is24HourFormat(getActivity()))
			pickNotificationTime.setText(new SimpleDateFormat("H:mm").format(calendar.getTime()));
		else pickNotificationTime.setText(new SimpleDateFormat("h:mm a").format(calendar.getTime()));
    	
    	editedGoal.setNotificationTime(new SimpleDateFormat("H:mm").format(calendar.getTime()));
    	
    	// The time button is usable only while notifications are on.
    	pickNotificationTime.setEnabled(editedGoal.hasNotification());
		
    	pickNotificationTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickNotificationTimeCallback((TextView) v);
			}
		});
    	
		selectDays = ((LinearLayout) includedLayout.findViewById(R.id.select_day_layout));
		// getShortWeekdays is indexed by the Calendar day constants, with index 0 unused and 1
		// Sunday through 7 Saturday. That is why the button loop starts at 1 and stores at i - 1.
		String date[] = new DateFormatSymbols().getShortWeekdays();
		
		// The mode list must be sized for the current day count before the stored difficulty is
		// restored below.
		resetDifficultyModesSpinner(getCheckedDaysCount());
		int modes = difficultyList.size();
		// Restores the spinner from the stored missed-day count; with two modes any missed day
		// selects the second entry, and with one mode the position is left alone.
		if (modes == 3)
			difficult.setSelection(editedGoal.getNumOfMissedDays());
		else if (modes == 2)
			if (editedGoal.getNumOfMissedDays() >= 1)
				difficult.setSelection(1);
			else difficult.setSelection(0);
		
		final ImageButton selectAll = (ImageButton) includedLayout.findViewById(R.id.select_all_days);
		// Select-all shows the theme icon when not every day is checked and the blue icon when all
		// are.
		final Drawable noneDaysIcon = ThemeSwitcher.getThemeDrawable(getActivity(), R.attr.selectAllIcon);
		final Drawable allDaysIcon = getActivity().getResources().getDrawable(R.drawable.ic_action_select_all_blue);
		boolean state = isAllDaysChecked();
		selectAll.setSelected(state);
		selectAll.setImageDrawable(state ? allDaysIcon : noneDaysIcon);
		selectAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A pending undo toast is dismissed first, so its dismiss handler takes the
				// current days as the new snapshot before this change.
				if (undoToast != null)
					undoToast.dismiss();
				
				boolean state = v.isSelected();
				((ImageButton) v).setImageDrawable(state ? noneDaysIcon : allDaysIcon);
				
				// While this is true the day listeners skip undoNotificationDays, so the snapshot
				// keeps the days from before this click.
				selectAllClicked = true;
				
				// make all true if any false exists etc.
				if (!isAllDaysChecked() && !isAllDaysUnchecked()) {
					// With mixed days, only the unchecked containers are clicked, turning every
					// day on. Otherwise all seven flip, so all on becomes all off and all off
					// becomes all on.
					for (int i = 0; i < selectDays.getChildCount(); ++ i)
						if (!((ToggleButton) ((ViewGroup) selectDays.getChildAt(i)).getChildAt(0)).isChecked())
							selectDays.getChildAt(i).performClick();
				} else clickAllDays();
				
				// update difficulty mode modes
				resetDifficultyModesSpinner(getCheckedDaysCount());
				
				// Offers undo of this select-all while the toast shows.
				showUndoToast();
				
				selectAllClicked = false;
			}
		});
		// A long press explains the button with a short toast.
		selectAll.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(getActivity(), R.string.toast_all_days, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		// Builds one toggle per weekday, each wrapped in a container that takes the tap, spread
		// evenly across the row by weight 1.
		for (int i = 1; i < date.length; ++ i) {
			
			final int num = i - 1;
			
			ViewGroup viewGroup = (ViewGroup) View.inflate(getActivity(),
					R.layout.day_button, null);
			
			final ToggleButton btn = ((ToggleButton) viewGroup.findViewById(R.id.day_toggle_item));
			btn.setText(date[i].toUpperCase());
			btn.setTextOn(date[i].toUpperCase());
			btn.setTextOff(date[i].toUpperCase());
			btn.setChecked(notificationDays[num]);
			// The seven buttons share one id, so a saved view state would give them all one
			// state; they take theirs from notificationDays instead.
			btn.setSaveEnabled(false);
			
			btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each toggle writes its own index. Manual toggles also update the snapshot,
					// so undo only reverts a select-all. The difficulty modes then follow the new
					// day count.
					notificationDays[num] = isChecked;
					if (!selectAllClicked) // prevents rewriting changes by mistake
						undoNotificationDays[num] = isChecked;
					// update difficulty mode modes
					resetDifficultyModesSpinner(getCheckedDaysCount());
				}
			});
			
			viewGroup.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (undoToast != null)
						undoToast.dismiss();
					
					// The container tap flips the toggle, whose listener updates the arrays. The
					// select-all icon is then synced: it is set when all seven are on and cleared
					// when one goes off.
					btn.setChecked(!btn.isChecked());
					
					if (isAllDaysChecked()) {
						selectAll.setImageDrawable(allDaysIcon);
						selectAll.setSelected(true);
					} else if (selectAll.isSelected()) {
						selectAll.setImageDrawable(noneDaysIcon);
						selectAll.setSelected(false);
					}
				}
			});
			
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			selectDays.addView(viewGroup, params);
		}
		selectDays.invalidate();
	}

	/**
	 * Shows toast with undo  button that returns day mask to previous state
	 */
	private void showUndoToast() {
		// Type.BUTTON gives the toast an undo button; it shows for 3500 ms.
		undoToast = new SuperActivityToast(getActivity(), Type.BUTTON);
		undoToast.setDuration(3500);
		undoToast.setText(getString(R.string.dialog_habit_preview_undo_msg));
		undoToast.setButtonIcon(Icon.Dark.UNDO, getString(R.string.dialog_habit_preview_undo));
		undoToast.setOnClickWrapper(new OnClickWrapper("undoToast", new SuperToast.OnClickListener() {
			
			@Override
			public void onClick(View view, Parcelable token) {
				// React when undo is clicked: restore days
				wasClicked = true;
				
				// Undo clicks only the days that differ from the snapshot. For example, if
				// select-all turned indexes 1 and 3 on, it clicks those two to turn them off
				// again.
				for (int i =0; i < selectDays.getChildCount(); ++ i)
					if (undoNotificationDays[i] != notificationDays[i])
						selectDays.getChildAt(i).performClick();
				
				resetDifficultyModesSpinner(getCheckedDaysCount());
				undoToast.dismiss();
			}
		}));
		undoToast.setOnDismissWrapper(new OnDismissWrapper("undoToastDismiss", new SuperToast.OnDismissListener() {
			
			@Override
			public void onDismiss(View view) {
				// React when the dialog is closed not by undo click: set the state
				// of current day mask as the basic one
				if (!wasClicked)
					undoNotificationDays = backupNotificationDays();
				wasClicked = false;
			}
		}));
		undoToast.show();
	}
	
	/**
	 * Enables or disables notifications
	 * 
	 * @param buttonView notifications checkbox
	 * @param isChecked true if should notify
	 */ 
	protected abstract void hasNotificationCallback(View buttonView, boolean isChecked);
	
	/**
	 * Opens time picker dialog
	 * 
	 * @param v view where notification time should be reflected
	 */
	protected abstract void pickNotificationTimeCallback(TextView v);
	
	/**
	 * Preinflates layout for day buttons and other preference related views
	 * 
	 * @param include container for the layout
	 * @return layout inflated
	 */
	protected abstract View getIncludeLayout(LinearLayout include);

	/**
	 * Toggles every day button
	 */
	private void clickAllDays() {
		// Clicks each container, flipping every day through the same path as a tap.
		for (int i = 0; i < selectDays.getChildCount(); ++ i)
			selectDays.getChildAt(i).performClick();
	}
	
	/**
	 * @return true if all days are checked
	 */
	private boolean isAllDaysChecked() {
		// Both checks read notificationDays rather than the buttons and walk exactly seven
		// entries.
		for (int i = 0; i < 7; ++ i) 
			if (!notificationDays[i])
				return false;
		return true;
	}
	
	/**
	 * @return true if all days are unchecked
	 */
	private boolean isAllDaysUnchecked() {
		for (int i = 0; i < 7; ++ i) 
			if (notificationDays[i])
				return false;
		return true;
	}
	
	/**
	 * Creates difficulty mode list for current date mask
	 * 
	 * @param daysCount
	 */
	protected void resetDifficultyModesSpinner(int daysCount) { // day count
		// The list is reused, so the adapter made on the first call keeps wrapping it. Modes grow
		// with days: fewer than 3 days give hard only, 3 or 4 add medium, and 5 or more add easy.
		if (difficultyList == null)
			difficultyList = new ArrayList<String>(3);
		
		difficultyList.clear();
		difficultyList.add(getString(R.string.fragment_new_rem_num_of_missed_hard));
		if (daysCount >= 3)
			difficultyList.add(getString(R.string.fragment_new_rem_num_of_missed_medium));
		if (daysCount >= 5)
			difficultyList.add(getString(R.string.fragment_new_rem_num_of_missed_easy));
		
		if (difficult.getAdapter() == null) {
			difficultyAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.edit_habit_spinner_item, difficultyList);
			difficult.setAdapter(difficultyAdapter);
		}
		
		// The previous position is kept while it still exists. For example, easy (position 2) with
		// days dropping from 5 to 4 leaves two modes, so the selection falls back to 0.
		int selected = difficult.getSelectedItemPosition();
		
		difficultyAdapter.notifyDataSetChanged();
		difficult.setSelection(selected >= difficultyList.size() ? 0 : selected);
	}
	
	/**
	 * @return count of checked days
	 */
	protected int getCheckedDaysCount(){
		int count = 0;
		// Counts true entries; all seven days on gives 7, enough for all three difficulty modes.
		for (int i = 0; i < 7; ++i)
			if (notificationDays[i]) ++ count;
		return count;
	}
	
	/**
	 * Creates provider for a spinner with list of categories
	 * 
	 * @param helper dbHelper to exeute query
	 * @return list adapter with categories
	 */
	protected BaseAdapter getAdapterForSpinner(AbsDatabaseHelper helper) {
		// Only the name and key columns are loaded. The custom category is held back in the loop
		// and appended after it, so it sits at the final position.
		List<Map<String, Object>> res = new ArrayList<Map<String,Object>>();
		try {
			Dao<Category, String> cDao = helper.getCategoryDao();
			QueryBuilder<Category, String> cBuilder = cDao.queryBuilder();
			cBuilder.selectColumns("name", "key");
			PreparedQuery<Category> cPrep = cBuilder.prepare();
			List<Category> categories = cDao.query(cPrep);
			Category personal = null;
			for (Category category : categories) {
				if (!category.getKey().equals("custom")) {

					Map<String, Object> child = new HashMap<String, Object>(3);
					child.put(TEXT, category.getName());
					child.put(KEY, category.getKey());
					// IMAGE holds a drawable resource id, which SimpleAdapter binds to the image
					// view.
					child.put(IMAGE, 
							ExpandableListHelper.getImageByCategory(category.getKey(), getActivity()));
					res.add(child);
				} else
					personal = category;
			}
			
			Map<String, Object> child = new HashMap<String, Object>(3);
			child.put(TEXT, personal.getName());
			child.put(KEY, personal.getKey());
			child.put(IMAGE, 
					ExpandableListHelper.getImageByCategory(personal.getKey(), getActivity()));
			res.add(child);	
		} catch (SQLException e) {
			// On a query error the rows built so far are kept and the adapter is still returned.
			e.printStackTrace();
		}
		
		// TEXT and IMAGE map to the row's text and image views, and the same row layout is used
		// for the dropdown.
		NewRemSpinnerAdapter adapter = new NewRemSpinnerAdapter(getActivity(), res,
				R.layout.fragment_new_reminder_spinner_item,
				new String[] { TEXT, IMAGE }, 
				new int[] { R.id.new_rem_spinner_item_text, R.id.new_rem_spinner_item_image });
		
		adapter.setDropDownViewResource(R.layout.fragment_new_reminder_spinner_item);
		
		return adapter;
	}
	
	/**
	 * Provider for a spinner with list of categories
	 *
	 */
	protected class NewRemSpinnerAdapter extends SimpleAdapter {
		
		/**
		 * Kept to search rows by key or text; it is the same list the base class displays.
		 */
		List<? extends Map<String, ?>> mData;
	    /**
	     * When false, setViewText greys row text with the group text colour.
	     */
	    boolean active = true;
	
	    public NewRemSpinnerAdapter(Context context, List<? extends Map<String, ?>> data,
				 int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mData = data;
		}
	    
	    /**
	     * Returns the first row whose KEY equals key, or 0 when none does, so an unknown key
	     * selects the first row.
	     */
	    public int getPositionByKey(String key) {
	    	for (int i = 0; i < mData.size(); ++ i)
	    		if (mData.get(i).get(KEY).equals(key))
	    			return i;
	    	
	    	return 0;
	    }
	    
	    /**
	     * The same lookup by displayed text, also returning 0 when nothing matches.
	     */
	    public int getPositionByText(String text) {
	    	for (int i = 0; i < mData.size(); ++ i)
	    		if (mData.get(i).get(TEXT).equals(text))
	    			return i;
	    	
	    	return 0;
	    }
	
		@Override
		public void setViewText(TextView v, String text) {
			super.setViewText(v, text);
			if (!active)
				v.setTextColor(getResources().getColor(R.color.text_group));
		}
		
		public void setActive(boolean active) {
			this.active = active;
		}
	}

	/**
	 * Sets the goal and its detailed description
	 * 
	 * @param goal basic goal
	 */
	public void setGoal(Goal goal) {
		// Must be called before the view is built. editedGoal becomes a clone, so edits stay off
		// goal until OK, and a null goal gets a blank Goal. If cloning throws, editedGoal keeps
		// its previous value.
		this.goal = goal;
		try {
			editedGoal = goal != null ? goal.clone() : new Goal();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	public void setPackedPosition(long packedPostion) {
		this.packedPosition = packedPostion;
	}
	
	public void setOnPreviewDialogListener(OnCreateHabitListener listener) {
		this.listener = listener;
	}
	
	final OnClickListener onMotivatorClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reopens the motivator's configuration with the current name. getInstance supplies
			// the fragment, because inside this listener this refers to the listener.
			NavigationUtils.openMotivatorConfigActivity(getInstance(), motivator,
					name.getText().toString());
		}
	};
	
	/**
	 * Returns the fragment itself, for use inside anonymous listeners.
	 */
	public Fragment getInstance() {
		return this;
	}
}
