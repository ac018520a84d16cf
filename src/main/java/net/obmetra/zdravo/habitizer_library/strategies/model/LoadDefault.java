/*
 * Lists the non-custom, non-archived goals of one category from the current goal database. Each
 * goal becomes a map with its text, the goal and a null query. LoadRecommended also uses it as its
 * fallback.
 */
package net.obmetra.zdravo.habitizer_library.strategies.model;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

public class LoadDefault extends AbsLoadGoals {


  public LoadDefault(AbsDatabaseHelper helper, Context context) {
    super(helper, context);
  }

  @Override
  public List<Map<String, Object>> load(String groupKey) {
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    Map<String, Object> curGoal;
    try {
      Category category = mHelper.getCategoryDao().queryForId(groupKey);
      // The goal database type comes from preferences, so switching it changes which built-in goal
      // set is listed.
      Goal.GoalDB databaseType = getDatabaseType();

      // and(4) joins all four clauses: not archived, this category, this goal database, not
      // custom.
      List<Goal> goals = mGoalDao.query(mGoalDao.queryBuilder()
        .where()
          .eq("archived", false)
          .eq("category_id", category)
          .eq("goal_db", databaseType)
          .eq("custom", false)
        .and(4).prepare());
      for (Goal g: goals) {
        curGoal = new HashMap<String, Object>();
        curGoal.put("value", g.getText());
        curGoal.put("goal", g);
        curGoal.put("query", null);
        result.add(curGoal);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return result;
  }
}
