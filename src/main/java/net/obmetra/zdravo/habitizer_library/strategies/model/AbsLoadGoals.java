/*
 * Base for loaders that return the goals of one category, giving subclasses the database helper
 * and a goal DAO built once at construction.
 */
package net.obmetra.zdravo.habitizer_library.strategies.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

public abstract class AbsLoadGoals extends AbsLoader implements LoadGoalsStrategy {

  protected AbsDatabaseHelper mHelper;
  protected Dao<Goal, Integer> mGoalDao;

  public AbsLoadGoals(AbsDatabaseHelper helper, Context context) {
    super(context);
    mHelper = helper;
    // If the DAO cannot be obtained, the error is only printed and mGoalDao stays null.
    try {
      mGoalDao = helper.getGoalDao();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the context from which getDatabaseType reads preferences.
   */
  public void setContext(Context context) {
    mContext = context;
  }


}
