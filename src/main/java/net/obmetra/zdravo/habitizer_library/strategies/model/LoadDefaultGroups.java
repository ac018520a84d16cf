/*
 * Lists every category except the one keyed "custom" as a group, as long as the current goal
 * database holds some goal in it that is not both archived and custom. It runs two queries per
 * category and compares their sizes. Groups are added to the inherited result list, which is also
 * what load returns.
 */
package net.obmetra.zdravo.habitizer_library.strategies.model;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.ExpandableListHelper;

public class LoadDefaultGroups extends AbsLoadGroups implements LoadGoalsGroupStrategy {

  public LoadDefaultGroups(Context mContext, AbsDatabaseHelper mHelper) {
    super(mContext, mHelper);
  }

  @Override
  public List<Map<String, Object>> load() {

    // The database type is read once and used for every category.
    Goal.GoalDB databaseType = getDatabaseType();
    try {
      for (Category category : mHelper.getCategoryDao()) {
        if (!category.getKey().equals("custom")) {
          mHelper.getCategoryDao().refresh(category);
          QueryBuilder<Goal, Integer> qBuilder = mGoalDao.queryBuilder();
          // Only three columns are loaded because the rows are just counted.
          qBuilder.selectColumns("id", "custom", "archived");
          // This query counts every goal of the category in the current database, with any custom
          // or archived flags.
          qBuilder
            .where()
              .eq("category_id", category)
              .eq("goal_db", databaseType)
            .and(2);
          List<Goal> goals = mGoalDao.query(qBuilder.prepare());

          QueryBuilder<Goal, Integer> archivedCustomQuery = mGoalDao.queryBuilder();
          archivedCustomQuery
           .selectColumns("id", "custom", "archived").where()
           .eq("category_id", category)
           .eq("goal_db", databaseType)
           .eq("archived", true)
           .eq("custom", true)
           .and(4);
          // archivedCustom counts goals that are both archived and custom, and the group is shown
          // when other goals remain. For example, 5 goals with 2 archived custom ones gives 5 != 2,
          // so the group appears.
          List<Goal> archivedCustom = mGoalDao.query(archivedCustomQuery.prepare());

          // Equal counts include 0 == 0, so a category with no goals in this database is hidden as
          // well.
          if (archivedCustom.size() != goals.size()) {
            // The map is sized for its three keys and is appended to the shared result field.
            curGroup = new HashMap<String, Object>(3);
            curGroup.put(AbsLoadGroups.OBJECT, category.getName());
            curGroup.put(AbsLoadGroups.CATEGORY, category.getKey());
            curGroup.put(AbsLoadGroups.IMAGE, ExpandableListHelper.getImageByCategory(category.getKey(), mContext));
            result.add(curGroup);
          }
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return result;
  }

}
