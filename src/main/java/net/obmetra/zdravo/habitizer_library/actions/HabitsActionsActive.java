/*
 * Habit actions for active habits, where share, stop and delete each go through
 * FragmentsFillToolKit with the activity, the item and the listener kept by HabitsActionsAbs.
 */
package net.obmetra.zdravo.habitizer_library.actions;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;

public class HabitsActionsActive extends HabitsActionsAbs {

    public HabitsActionsActive(OnHabitActionListener listener) {
        super(listener);
    }

    @Override
    public void share(AbsBaseActivity activity, final DisplayCurrent current) {
        // The share helper runs first with the item's target goal id and SHARE_ACTIVE, then the
        // listener receives the same item.
        FragmentsFillToolKit.onShareHabit(current.getIdTargetGoal(), activity,
                FragmentsFillToolKit.ShareStatus.SHARE_ACTIVE);
        mListener.shareHabit(current);
    }

    @Override
    public void stop(AbsBaseActivity activity, final DisplayCurrent current) {
        // The listener is passed to the helper rather than called here, so any callback comes from
        // FragmentsFillToolKit.
        FragmentsFillToolKit.onStopActiveHabit(activity, current, mListener);
    }

    @Override
    public void delete(AbsBaseActivity activity, final DisplayCurrent current) {
        FragmentsFillToolKit.onDeleteActiveHabit(activity, current, mListener);
    }

}
