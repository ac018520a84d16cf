/*
 * Declares the actions a habit list offers on one shown item: share, stop and delete, each given
 * the hosting activity, plus an info request that needs only the item.
 */
package net.obmetra.zdravo.habitizer_library.actions;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;

public interface HabitsActions {

    public void share(AbsBaseActivity activity, final DisplayCurrent current);

    public void stop(AbsBaseActivity activity, final DisplayCurrent current);

    public void delete(AbsBaseActivity activity, final DisplayCurrent current);

    public void onInfo(DisplayCurrent current);

}
