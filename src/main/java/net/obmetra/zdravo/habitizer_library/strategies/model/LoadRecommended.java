/*
 * Lists the goals of one category that fit the user's current ratings. The ratings come from
 * CurrentStatus rows for the current goal database and are keyed by category. A goal is included
 * once, paired with the first of its queries whose criteria all accept the rating of their
 * category. With no ratings outside the default database, it falls back to LoadDefault and gives
 * every non-custom, non-archived goal with a null query.
 */
package net.obmetra.zdravo.habitizer_library.strategies.model;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Criteria;
import net.obmetra.zdravo.habitizer_library.model.goal.CurrentStatus;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.Query;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.ExpandableListHelper;

public class LoadRecommended extends AbsLoadGoals {

  public LoadRecommended(AbsDatabaseHelper helper, Context context) {
    super(helper, context);
  }

  @Override
  public List<Map<String, Object>> load(String groupKey) {
    // Maps a category key to the rating stored for it in the current database.
    Map<String, String> sortBy = new HashMap<String, String>();
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    Map<String, Object> curGoal;
    try {
      Dao<CurrentStatus, Integer> curStDao = mHelper.getCurrentStatusDao();
      Dao<Category, String> categoriesDao = mHelper.getCategoryDao();
      Dao<Criteria, Integer> criterias = mHelper.getCriteriaDao();
      Goal.GoalDB databaseType = getDatabaseType();

      List<CurrentStatus> curStat = curStDao.query(curStDao.queryBuilder()
        .where()
          .eq("database_type", databaseType)
          .prepare());
      for (CurrentStatus cs: curStat) {
        // Each CurrentStatus category is refreshed before its key is read.
        categoriesDao.refresh(cs.getCategory());
        sortBy.put(cs.getCategory().getKey(), cs.getRating());
      }

      // The default database always runs the matching. Other databases need ratings first, judged
      // by ExpandableListHelper.checkEmpty, or they use the default list.
      if (databaseType == Goal.GoalDB.DEFAULT_HABITIZER || !ExpandableListHelper.checkEmpty(sortBy)) {
        boolean suitable = true;
        Category category = categoriesDao.queryForId(groupKey);
        // Unlike LoadDefault, the custom flag is not filtered, so custom goals can be recommended
        // too.
        List<Goal> goals = mGoalDao.query(mGoalDao.queryBuilder()
            .where()
            .eq("category_id", category)
            .eq("archived", false)
            .eq("goal_db", databaseType)
            .and(3)
            .prepare()
        );
        for (Goal goal : goals) {
          // The goal is refreshed so its foreign query collection can be iterated.
          mGoalDao.refresh(goal);
          CloseableIterator<Query> qIterator = goal.getQueriesForegin().closeableIterator();
          while (qIterator.hasNext()) {
            Query query = qIterator.next();
            // A criterion is given the rating for its own category. When sortBy has no rating for
            // that category, it receives null.
            for (Criteria criteria : query.getCriteriesForeign()) {
              criterias.refresh(criteria);
              if (!criteria.isSuitableFor(sortBy.get(criteria.getCategory()))) {
                suitable = false;
                break;
              }
            }
            // For a goal with queries Q1, whose one criterion fails, and Q2, whose criteria all
            // pass, Q1 is skipped and the goal is added once with Q2. A goal with no queries is
            // never added.
            if (!suitable) { // if query is not suitable. reset marker and check next query.
              suitable = true;
              continue;
            } else { // if query is suitable, get the goal, add to result and check next goal;
              curGoal = new HashMap<String, Object>();
              curGoal.put("value", goal.getText());
              curGoal.put("goal", goal);
              curGoal.put("query", query);
              result.add(curGoal);
              break;
            }
          }
          // The break above only leaves the while loop, so the iterator is still closed for each
          // goal.
          qIterator.close();
        }
      } else {
        // The fallback replaces the list wholesale, and its maps carry a null query.
        result = new LoadDefault(mHelper, mContext).load(groupKey);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return result;
  }
}
