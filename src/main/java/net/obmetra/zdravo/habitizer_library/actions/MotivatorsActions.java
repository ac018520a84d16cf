/*
 * Declares what a motivator list can do with one Motivator: select it, or edit or delete it with
 * the hosting activity at hand.
 */
package net.obmetra.zdravo.habitizer_library.actions;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;

public interface MotivatorsActions {

    public void select(Motivator mot);

    public void edit(AbsBaseActivity activity, Motivator mot);

    public void delete(AbsBaseActivity activity, Motivator mot);

}
