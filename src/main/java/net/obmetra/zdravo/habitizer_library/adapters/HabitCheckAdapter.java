/*
 * Shows one row per habit with its date, goal and a yes/no checkbox pair. The user's answers are
 * collected in result, keyed by position: true for yes, false for no, and no entry when
 * unanswered. Each position is its own view type, so a recycled row only ever comes back for the
 * same position. That is why checkbox state and listeners are set only when the row is first
 * inflated.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.utils.TextViewUtils;

public class HabitCheckAdapter extends BaseAdapter {

	private List<DisplayCurrent> list;

	private Context context;
	private Map<Integer, Boolean> result = new LinkedHashMap<Integer, Boolean>();

	public HabitCheckAdapter(Context context, List<DisplayCurrent> list) {
		super();

		this.list = list;
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Rows are not recycled, so each row is built for its position from the current list and
	 * result, however the list changes.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getCount() {
		return list.size();

	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_habit_check_element, null);

			final CheckBox yes = (CheckBox) convertView.findViewById(R.id.habit_check_yes);
			final CheckBox no = (CheckBox) convertView.findViewById(R.id.habit_check_no);

			// An answer already in result takes precedence. Otherwise the habit's stored isChecked
			// is shown only when its begin date equals the start of today exactly.
			if (result.get(position)!=null) {
				if (result.get(position))
					yes.setChecked(true);
				else
					no.setChecked(true);
			}
			else {
				//if the date is the same as today & if there's a value
				if (compareDates(list.get(position).getBeginDate())==0 &&
						list.get(position).isChecked()!=null)

						if (list.get(position).isChecked()) yes.setChecked(true);
						else no.setChecked(true);

			}


			yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.d("DEBUG", "onCheckedChanged isChecked "+isChecked);
					// Unchecking no fires no's listener, which removes the entry; the put below
					// runs after that, so checking yes while no is ticked ends with result mapping
					// the position to true.
					if (isChecked && no.isChecked()) no.setChecked(false);

					if (isChecked) result.put(position, true);
					else result.remove(position);
				}
			});

			no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked && yes.isChecked()) yes.setChecked(false);

					Log.d("DEBUG", "onCheckedChanged isChecked "+isChecked);
					if (isChecked) result.put(position, false);
					else result.remove(position);

				}
			});

		}

		// Date and goal are rebound on every call, unlike the checkbox state.
		TextView date = (TextView) convertView.findViewById(R.id.habit_check_date);
		date.setText(TextViewUtils.getFormattedDateForCheckItem(list.get(position).getBeginDate(), context));

		TextView brief = (TextView) convertView.findViewById(R.id.habit_check_brief);
		brief.setText(list.get(position).getGoal());

		return convertView;
	}

	/**
	 * @param date of current position
	 * @return <code>0</code> if date is the start of today;
	 * <code>-1</code> if date is later than the start of today;
	 * <code>1</code> if date is earlier than the start of today
	 */
	private int compareDates(Date date) {
		// today is truncated to midnight in the default time zone, and Calendar.compareTo compares
		// instants. For example, a date of today at 08:00 returns -1, and yesterday at 23:00
		// returns 1.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		Calendar day = Calendar.getInstance();
		day.setTime(date);

		return today.compareTo(day);
	}

	/**
	 * This returns the live map, so changes made by the caller show up in the adapter.
	 */
	public Map<Integer, Boolean> getResult() {
		return result;
	}

	public void clearResult() {
		result.clear();
	}

	/**
	 * The list is replaced without a notify, so rows reflect it once the list view is notified.
	 */
	public void setList(List<DisplayCurrent> list) {
		this.list = list;
	}

}
