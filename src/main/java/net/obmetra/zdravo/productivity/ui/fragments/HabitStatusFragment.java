/*
 * Shows the status screen for one habit by specializing AbsHabitStatus. It picks an action set
 * from the build type and from whether the habit is finished, and it supplies the listeners those
 * actions call back into. A static factory loads the target goal into a new instance. onResume
 * refreshes the screen first and only then rebuilds the action set. Active-habit callbacks set
 * shared-preference flags and close the host activity, while archive callbacks open the archive
 * screen; sharing in either mode only logs an analytics event.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.AppType;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActions;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActionsActive;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActionsActiveLite;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActionsArchive;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActionsArchiveLite;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsHabitStatus;
import net.obmetra.zdravo.productivity.BuildConfig;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.ArchiveActivity;
import net.obmetra.zdravo.productivity.services.PostService;

public class HabitStatusFragment extends AbsHabitStatus {

    /**
     * The target is cast to TargetGoal, so any other Serializable throws ClassCastException here.
     * An SQLException from setTarget is only printed, and the instance is still returned even
     * though setTarget did not complete.
     */
    public static HabitStatusFragment newInstance(Serializable target, Activity activity) {
        HabitStatusFragment instance = new HabitStatusFragment();
        try {
            instance.setTarget((TargetGoal) target, activity);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Sends one share-press event to Google Analytics, with a category and an action but no label
     * or value. It also logs the same event name to Flurry with a one-entry parameter map. The
     * shareHabit callback of both listeners calls it.
     */
    private void trackGoogle() {
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

        easyTracker.send(MapBuilder
                        .createEvent("User press share button",     // Event category
                                "Habit status screen",  // Event action
                                null,   // Event label
                                null)            // Event value
                        .build()
        );
        // The capacity is 1 because exactly one parameter is put into the map.
        Map<String, String> articleParams = new HashMap<String, String>(1);
        articleParams.put("User press share button", "Habit status screen");

        FlurryAgent.logEvent("User press share button", articleParams);
    }

    /**
     * Chooses among four action sets from two tests: the build type picks the full or the Lite
     * class, and isFinished picks archive or active. For example, a non-PRO build with a finished
     * habit gets HabitsActionsArchiveLite wired to the archive listener. Each call builds a new
     * listener object.
     */
    @Override
    protected HabitsActions getHabitsActions() {
        return BuildConfig.applicationType == AppType.PRO
                ? isFinished() ?
                new HabitsActionsArchive(getOnArchiveActionsListener())
                : new HabitsActionsActive(getOnActiveActionsListener())
                : isFinished() ?
                new HabitsActionsArchiveLite(getOnArchiveActionsListener())
                : new HabitsActionsActiveLite(getOnActiveActionsListener());
    }

    /**
     * Supplies PostService to the base class as this app's service class.
     */
    @Override
    protected Class getServiceClass() {
        return PostService.class;
    }

    @Override
    protected OnHabitActionListener getOnActiveActionsListener() {
        return new OnHabitActionListener() {
            @Override
            public void removeHabit(DisplayCurrent item) {
                // The deleted-habit count and the active-list flag are written before finish(), so
                // both are recorded before the screen closes.
                spManager.countDeletedHabit();
                spManager.updateActiveHabits(true);
                 getActivity().finish();
            }

            @Override
            public void onInfo(DisplayCurrent item) {

            }

            @Override
            public void motivatorAction(DisplayCurrent item) {

                // Hands the item to the inherited sendManuallyFailedMotivator.
                sendManuallyFailedMotivator(item);
            }

            @Override
            public void shareHabit(DisplayCurrent item) {
               trackGoogle();
            }

            @Override
            public void stopHabit(DisplayCurrent item) {
                // Both the archive flag and the active flag are set, since stopping a habit
                // touches both lists; the activity closes afterwards.
                spManager.updateArchiveHabits(true);
                spManager.updateActiveHabits(true);
                getActivity().finish();
            }

        };
    }

    @Override
    protected OnHabitActionListener getOnArchiveActionsListener() {
        return new OnHabitActionListener() {
            @Override
            public void removeHabit(DisplayCurrent item) {
                // In archive mode, remove opens ArchiveActivity through the application context
                // and leaves the current activity running.
                Intent i = new Intent(getActivity().getApplicationContext(),
                        ArchiveActivity.class);
                startActivity(i);
            }

            @Override
            public void onInfo(DisplayCurrent item) {

            }

            @Override
            public void motivatorAction(DisplayCurrent item) {

            }

            @Override
            public void shareHabit(DisplayCurrent item) {
                trackGoogle();
            }

            @Override
            public void stopHabit(DisplayCurrent item) {

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be a Sherlock activity. The action bar is shown and titled on every
        // resume.
        ActionBar bar = getSherlockActivity().getSupportActionBar();
        bar.show();
        bar.setTitle(R.string.habits_title);
        bar.setSubtitle(R.string.habit_status_subtitle);
        refresh();
        // habitsActions is reassigned after refresh(), so getHabitsActions reads isFinished as
        // refresh left it.
        habitsActions = getHabitsActions();

    }



}
