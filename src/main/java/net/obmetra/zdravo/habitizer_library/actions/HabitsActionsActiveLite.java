/*
 * Active-habit actions for the LITE build, where sharing and stopping are inherited from
 * HabitsActionsActive but deleting is replaced.
 */
package net.obmetra.zdravo.habitizer_library.actions;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;

/**
 * Shows an advertisement instead of the normal "Delete" action
 */
public class HabitsActionsActiveLite extends HabitsActionsActive {

    public HabitsActionsActiveLite(OnHabitActionListener listener) {
        super(listener);
    }

    @Override
    public void delete(AbsBaseActivity activity, final DisplayCurrent current) {
        // Only an advertisement is shown, so the habit is not deleted and the listener is not
        // called.
        PromotionsHelper.showAdvertisement(activity);
    }

}
