/*
 * Motivator actions for a list screen, where select comes from MotivatorsActionsAbs, edit goes
 * straight to the listener, and delete goes through FragmentsFillToolKit.
 */
package net.obmetra.zdravo.habitizer_library.actions;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnMotivatorActionListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;

public class MotivatorsActionsList extends MotivatorsActionsAbs {

    public MotivatorsActionsList(OnMotivatorActionListener listener) {
        super(listener);
    }

    @Override
    public void edit(AbsBaseActivity activity, Motivator mot) {
        // The activity argument is not used here, and only the listener handles the edit.
        mListener.editMotivator(mot);
    }

    @Override
    public void delete(final AbsBaseActivity activity, final Motivator mot) {
        // The helper receives the activity, the motivator and the listener, and the deletion
        // itself is carried out there.
        FragmentsFillToolKit.onDeleteMotivator(activity, mot, mListener);
    }

}
