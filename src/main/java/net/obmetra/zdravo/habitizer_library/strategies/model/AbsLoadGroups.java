/*
 * Base for loaders that list goal categories as groups. It supplies the helper, a goal DAO and
 * shared map keys, so every group map has the same shape.
 */
package net.obmetra.zdravo.habitizer_library.strategies.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

public abstract class AbsLoadGroups extends AbsLoader implements LoadGoalsGroupStrategy {

  /**
   * Each group map holds the category name under OBJECT, its image under IMAGE and the category
   * key under CATEGORY. That key is the one a goals loader takes.
   */
  public static final String OBJECT = "object";
  public static final String IMAGE = "image";
  public static final String CATEGORY = "category";

  protected AbsDatabaseHelper mHelper;
  protected Dao<Goal, Integer> mGoalDao;

  protected Map<String, Object> curGroup;
  /**
   * The list lives as long as the instance. A subclass that adds to it keeps earlier entries
   * across load calls.
   */
  protected List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

  public AbsLoadGroups(Context mContext, AbsDatabaseHelper mHelper) {
    super(mContext);
    this.mHelper = mHelper;
    try {
      this.mGoalDao = mHelper.getGoalDao();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }



}
