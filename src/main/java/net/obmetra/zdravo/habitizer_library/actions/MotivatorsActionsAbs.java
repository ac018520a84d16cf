/*
 * Keeps the OnMotivatorActionListener shared by motivator action sets and implements select by
 * passing the motivator to it unchanged, leaving edit and delete to subclasses.
 */
package net.obmetra.zdravo.habitizer_library.actions;

import net.obmetra.zdravo.habitizer_library.listeners.OnMotivatorActionListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;

public abstract class MotivatorsActionsAbs implements MotivatorsActions {

    protected OnMotivatorActionListener mListener;

    public MotivatorsActionsAbs(OnMotivatorActionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void select(Motivator mot) {
        mListener.selectMotivator(mot);
    }

}
