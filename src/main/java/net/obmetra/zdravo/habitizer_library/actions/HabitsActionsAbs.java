/*
 * Holds the OnHabitActionListener shared by every habit action set and implements onInfo by
 * handing the item straight to it, leaving share, stop and delete to subclasses.
 */
package net.obmetra.zdravo.habitizer_library.actions;

import net.obmetra.zdravo.habitizer_library.listeners.OnHabitActionListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;

public abstract class HabitsActionsAbs implements HabitsActions {

    protected OnHabitActionListener mListener;

    public HabitsActionsAbs(OnHabitActionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onInfo(DisplayCurrent item) {
        mListener.onInfo(item);
    }

}
