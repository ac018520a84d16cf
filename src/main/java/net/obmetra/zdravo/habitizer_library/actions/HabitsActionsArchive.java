/*
 * Habit actions for archived habits: share reports the item as SHARE_FINISHED and then tells the
 * listener, delete uses the archived-habit helper, and stop does nothing.
 */
package net.obmetra.zdravo.habitizer_library.actions;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;

public class HabitsActionsArchive extends HabitsActionsAbs {

    public HabitsActionsArchive(OnHabitActionListener listener) {
        super(listener);
    }

    @Override
    public void share(AbsBaseActivity activity, final DisplayCurrent current) {
        // Unlike the active variant, the status passed is SHARE_FINISHED, while the listener call
        // that follows is the same.
        FragmentsFillToolKit.onShareHabit(current.getIdTargetGoal(), activity,
                FragmentsFillToolKit.ShareStatus.SHARE_FINISHED);
        mListener.shareHabit(current);
    }

    @Override
    public void stop(AbsBaseActivity activity, final DisplayCurrent current) {
    }

    @Override
    public void delete(AbsBaseActivity activity, final DisplayCurrent current) {
        // The archived-habit delete helper is used here, not the one for active habits.
        FragmentsFillToolKit.onDeleteArchivedHabit(activity, current, mListener);
    }

}
