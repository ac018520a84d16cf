/*
 * Lists the categories that hold at least one custom, non-archived, inactive goal as group maps.
 * It uses the same filter as LoadCustom, so each listed group has at least one child there.
 */
package net.obmetra.zdravo.habitizer_library.strategies.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.ExpandableListHelper;

public class LoadCustomGroups extends AbsLoadGroups {


  public LoadCustomGroups(Context mContext, AbsDatabaseHelper mHelper) {
    super(mContext, mHelper);
  }

  @Override
  public List<Map<String, Object>> load() {
    // This local list hides the inherited result field, so each call starts empty and no groups
    // carry over from earlier calls.
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    try {
      Dao<Category, String> dao = mHelper.getCategoryDao();
      // When the category table does not exist, the result is an empty list.
      if (dao.isTableExists()) {
        for (Category category : dao) {
          // Each iterated category is refreshed before its key and name are read.
          dao.refresh(category);
          QueryBuilder<Goal, Integer> qBuilder = mGoalDao.queryBuilder();
          qBuilder
            .where()
              .eq("category_id", category)
              .eq("custom", true)
              .eq("archived", false)
              .eq("active", false)
            .and(4);
          List<Goal> goals = mGoalDao.query(qBuilder.prepare());

          // Categories with no matching goals are left out, so no empty group is shown.
          if (!goals.isEmpty()) {
            Map<String, Object> curGroup = new HashMap<String, Object>();
            curGroup.put(OBJECT, category.getName());
            curGroup.put(CATEGORY, category.getKey());
            curGroup.put(IMAGE, ExpandableListHelper.getImageByCategory(category.getKey(), mContext));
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
