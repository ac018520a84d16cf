/*
 * Lists the user's own goals in one category that are neither archived nor active. Each goal
 * becomes a map with its text, the goal and a null query, so it matches the row shape of the other
 * goal loaders. The category is found by the key given to load. A database error is printed and
 * leaves the list as built so far.
 */
package net.obmetra.zdravo.habitizer_library.strategies.model;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

public class LoadCustom extends AbsLoadGoals {

  public LoadCustom(AbsDatabaseHelper helper, Context context) {
    super(helper, context);
  }

  @Override
  public List<Map<String, Object>> load(String groupKey) {
    List<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
    Map<String, Object> curGoal;
    try {
      Category category = mHelper.getCategoryDao().queryForId(groupKey);
      QueryBuilder<Goal, Integer> qBuilder = mGoalDao.queryBuilder();
      // The four equality clauses are joined by and(4): same category, custom, not archived, not
      // active. The same filter in LoadCustomGroups decides whether this category is listed at
      // all.
      qBuilder
        .where()
          .eq("category_id", category)
          .eq("custom", true)
          .eq("archived", false)
          .eq("active", false)
        .and(4);
      List<Goal> goals = mGoalDao.query(qBuilder.prepare());
      for (Goal g: goals) {
        curGoal = new HashMap<String, Object>();
        curGoal.put("value", g.getText());
        curGoal.put("goal", g);
        // No query is attached because no recommendation criteria were matched to pick this goal.
        curGoal.put("query", null);
        child.add(curGoal);
      }

    } catch (SQLException e) {
      e.printStackTrace();
    }
    return child;
  }


}
