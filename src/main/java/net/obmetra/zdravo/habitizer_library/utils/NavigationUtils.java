package net.obmetra.zdravo.habitizer_library.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;

public class NavigationUtils {
    
    public static final String GOAL_TEXT = "goal_text";
    public static final String MOTIVATOR_SELECT = "select_motivator";
    public static final String HIDE_LEFT_SLIDING_MENU = "add_new_motivator";
    /**
     * These request codes have to stay distinct from other requests handled by the same caller's
     * onActivityResult.
     */
    public static final int MOTIVATORS_REQ = 511;
    public static final int REQUEST_CREATE_MOTIVATOR = 7581;
    
    /**
     * Open middle(second screen) motivator`s activity config.
     * 
     * @param fr
     *            fragment that call this method
     * @param m
     *            motivator passed to the config screen
     */
    public static void openMotivatorConfigActivity(Fragment fr, Motivator m, String goalText) {
        Intent intent = new Intent();
        // The activity is resolved through an implicit action string held in resources. A result
        // comes back to fr under REQUEST_CREATE_MOTIVATOR.
        intent.setAction(fr.getActivity().getString(
                R.string.notification_config_motivators_activity));

        intent.putExtra("motivator", m);
        intent.putExtra(NavigationUtils.GOAL_TEXT, goalText);

        fr.startActivityForResult(intent, REQUEST_CREATE_MOTIVATOR);
    }

    /**
     * Call from middle activity(motivator template screen) to return
     * the selected motivator.
     */
    public static void returnToAddHabitActivity(Activity activity, Motivator m) {
        Intent i = new Intent();
        i.putExtra("motivator", m);
        // The result is set before finish so that it reaches the caller.
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

}
