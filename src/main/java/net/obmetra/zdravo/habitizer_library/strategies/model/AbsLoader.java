/*
 * Base for loaders, holding the Context used to read which goal database is current.
 */
package net.obmetra.zdravo.habitizer_library.strategies.model;

import android.content.Context;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public abstract class AbsLoader {

  protected Context mContext;

  protected AbsLoader(Context mContext) {
    this.mContext = mContext;
  }

  /**
   * Reads the current goal database from shared preferences, passing DEFAULT_HABITIZER as the
   * default.
   */
  public Goal.GoalDB getDatabaseType() {
    SharedPrefsManager spManager = SharedPrefsManager.getInstance(mContext);
    return spManager.getCurrentDatabase(Goal.GoalDB.DEFAULT_HABITIZER);
  }

}
