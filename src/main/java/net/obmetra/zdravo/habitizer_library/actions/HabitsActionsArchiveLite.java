/*
 * Archived-habit actions for the LITE build, where sharing is inherited from HabitsActionsArchive
 * but deleting is replaced.
 */
package net.obmetra.zdravo.habitizer_library.actions;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;

/**
 * Shows an advertisement instead of the normal "Delete" action
 */
public class HabitsActionsArchiveLite extends HabitsActionsArchive {

    public HabitsActionsArchiveLite(OnHabitActionListener listener) {
        super(listener);
    }

    @Override
    public void delete(AbsBaseActivity activity, final DisplayCurrent current) {
        // Only an advertisement is shown, so the archived habit stays and the listener hears
        // nothing.
        PromotionsHelper.showAdvertisement(activity);
    }

}
