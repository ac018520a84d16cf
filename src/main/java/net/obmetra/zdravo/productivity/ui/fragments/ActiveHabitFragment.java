/*
 * Fills in the app-specific parts of the active-habits screen on top of AbsActiveHabitFragment:
 * which activities to open, which action set to use, and which service class to report. Info
 * requests load the TargetGoal by id and hand it to HabitStatusActivity as the target extra. The
 * listener reacts to user actions on a DisplayCurrent item by updating shared-preference values,
 * logging analytics or refreshing the list.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.AppType;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActions;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActionsActive;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActionsActiveLite;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsActiveHabitFragment;
import net.obmetra.zdravo.productivity.BuildConfig;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;
import net.obmetra.zdravo.productivity.activity.CheckActivity;
import net.obmetra.zdravo.productivity.activity.HabitStatusActivity;
import net.obmetra.zdravo.productivity.services.PostService;

public class ActiveHabitFragment extends AbsActiveHabitFragment {

    @Override
    public void showHabitInfo(int targetId) {
        // The inherited helper resolves the id to a TargetGoal, which goes into the intent as a
        // whole object under the key target.
        TargetGoal target = helper.getTargetGoalById(targetId);
        Intent intent = new Intent();
        intent.setClass(getActivity(), HabitStatusActivity.class);
        intent.putExtra("target", target);
        startActivity(intent);
    }

    @Override
    protected OnHabitActionListener getOnHabitActionListener() {
        OnHabitActionListener onHabitActionListener = new OnHabitActionListener() {

            @Override
            public void removeHabit(DisplayCurrent item) {
                // Only a shared-preferences counter is updated here before the list reloads.
                spManager.countDeletedHabit();
                refresh();
            }

            @Override
            public void motivatorAction(DisplayCurrent item) {
                sendManuallyFailedMotivator(item);
            }

            // Only records the share press, once to Google Analytics and once to Flurry under the
            // same event name.
            @Override
            public void shareHabit(DisplayCurrent item) {
                EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
                easyTracker.send(MapBuilder.createEvent("User press share button",
                        "Active habits screen", null, null)
                        .build());
                Map<String, String> articleParams = new HashMap<String, String>(1);
                articleParams.put("User press share button", "Active habits screen");
                FlurryAgent.logEvent("User press share button", articleParams);
            }

            @Override
            public void stopHabit(DisplayCurrent item) {
                // Sets the archive-habits preference to true, then reloads the list.
                spManager.updateArchiveHabits(true);
                refresh();
            }

            @Override
            public void onInfo(DisplayCurrent item) {
                TargetGoal target = helper.getTargetGoalById(item.getIdTargetGoal());
                Intent intent = new Intent();
                intent.setClass(getActivity(), HabitStatusActivity.class);
                intent.putExtra("target", target);
                startActivity(intent);
            }
        };
        return onHabitActionListener;
    }

    @Override
    protected HabitsActions getHabitsActions() {
        // The Lite build gets the restricted action set, and each call builds a fresh listener for
        // the chosen set.
        return (BuildConfig.applicationType ==
                AppType.LITE)
                ? new HabitsActionsActiveLite(getOnHabitActionListener())
                : new HabitsActionsActive(getOnHabitActionListener());
    }

    @Override
    protected void startCheckActivity() {
        Intent intent = new Intent(getActivity(), CheckActivity.class);
        startActivity(intent);
    }

    @Override
    protected void startAddHabitActivity() {
        Intent intent = new Intent(getActivity(), AddHabitActivity.class);
        startActivity(intent);
    }

    /**
     * Names PostService as the service class the base fragment works with.
     */
    @Override
    protected Class getServiceClass() {
        return PostService.class;
    }

}
