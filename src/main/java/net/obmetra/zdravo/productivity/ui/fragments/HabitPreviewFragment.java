/*
 * Habit preview dialog for the productivity app. It adds day toggles and a notification section to
 * the base layout, handles the notification switch, and picks the notification time. Access
 * depends on the build type: lite builds get a narrower week range, and
 * notifyUserAboutAccessRights shows an advertisement.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.obmetra.zdravo.habitizer_library.AppType;
import net.obmetra.zdravo.habitizer_library.listeners.OnCreateHabitListener;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsHabitPreviewFragment;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.productivity.BuildConfig;
import net.obmetra.zdravo.productivity.R;

public class HabitPreviewFragment extends AbsHabitPreviewFragment {
	
	/**
	 * Sets the goal, packed position and listener on a fresh instance before it is shown.
	 */
	public static HabitPreviewFragment newInstance(Goal goal,long packedPosition, OnCreateHabitListener onPrevListener) {
    	HabitPreviewFragment dialog = new HabitPreviewFragment();
    	dialog.setGoal(goal);
    	dialog.setPackedPosition(packedPosition);
    	dialog.setOnPreviewDialogListener(onPrevListener);
        return dialog;
    }
	
	{
        // without access the duration range is narrowed
        if (!hasAccess()) {
            MIN_WEEKS = 1;
            MAX_WEEKS = 3;
        }
    }

	@Override
	protected View getIncludeLayout(LinearLayout parent) {
		// Both layouts are appended to parent, and parent itself is returned rather than the last
		// inflated view.
		View v = View.inflate(getActivity(), R.layout.layout_day_toggles_with_check,null);
		parent.addView(v);
		v = View.inflate(getActivity(), R.layout.layout_notifications, null);
		parent.addView(v);
		return parent;
	}

	@Override
	protected void pickNotificationTimeCallback(final TextView pickNotificationTime) {
		TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The Calendar only formats the label. The label follows the device's 12- or
                // 24-hour setting, while the stored value is always hour, colon and two-digit
                // minute. For example, 21:05 shows "9:05 PM" in 12-hour mode and is stored as
                // "21:05".
                Calendar cl = Calendar.getInstance();
				SimpleDateFormat sdf;
                cl.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cl.set(Calendar.MINUTE, minute);
                String time;
				if (DateFormat.is24HourFormat(getActivity())) {
					sdf = new SimpleDateFormat("H:mm");
					time = sdf.format(cl.getTime());
				} else {
					sdf = new SimpleDateFormat("h:mm a");
					time = sdf.format(cl.getTime());
				}
				pickNotificationTime.setText(time);
				editedGoal.setNotificationTime(hourOfDay + ":" + (minute < 10 ? "0"+minute : minute));
            }   
		};
		// The picker opens at the stored time, split on ":" into hour and minute, so "7:45" opens
		// at 7 and 45. With no stored time it opens at the current time.
		Calendar calendar = Calendar.getInstance();
		if (editedGoal.getNotificationTime() != null && !editedGoal.getNotificationTime().isEmpty()) {
        	String[] str = editedGoal.getNotificationTime().split(":");
        	calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str[0]));
        	calendar.set(Calendar.MINUTE, Integer.parseInt(str[1]));
		}
        TimePickerDialog dialog = new TimePickerDialog(
        		getActivity(),
        		listener,
        		calendar.get(Calendar.HOUR_OF_DAY),
        		calendar.get(Calendar.MINUTE),
        		DateFormat.is24HourFormat(getActivity()));
        dialog.show();
	}

	@Override
	protected void hasNotificationCallback(View buttonView, boolean isChecked) {
		((LinearLayout) buttonView.getParent()).
        	findViewById(R.id.pick_time_btn).setEnabled(isChecked);
		editedGoal.setHasNotification(isChecked);
	}
	
	@Override
	protected boolean hasAccess() {
		// Only lite builds lack access.
		return (BuildConfig.applicationType != AppType.LITE);
	}
	
	@Override
	protected void notifyUserAboutAccessRights() {
		PromotionsHelper.showAdvertisement(getActivity());
	}
}
