/*
 * Builds the recommended group list, each entry a map of name, key and image. It first reads the
 * CurrentStatus rows of the current database type into a map from category key to rating. If that
 * database is not DEFAULT_HABITIZER and checkEmpty reports the map empty, LoadDefaultGroups does
 * the work instead. Otherwise a category other than "custom" is kept when one of its unarchived
 * goals of that type, not in the id set, has a query whose criteria all accept the stored ratings.
 * Entries go into the inherited result list, which is returned even after an SQLException.
 */
package net.obmetra.zdravo.habitizer_library.strategies.model;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Criteria;
import net.obmetra.zdravo.habitizer_library.model.goal.CurrentStatus;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.Query;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.ExpandableListHelper;

public class LoadRecommendedGroups extends AbsLoadGroups {

	/**
	 * Empty array passed to toArray only as the element type, so toArray returns a new Criteria
	 * array of the needed size.
	 */
	public static final Criteria[] CRITERIAS = new Criteria[] {};

	public LoadRecommendedGroups(Context mContext, AbsDatabaseHelper mHelper) {
		super(mContext, mHelper);
	}

	@Override
	public List<Map<String, Object>> load() {
		Goal.GoalDB databaseType = getDatabaseType();
		Map<String, String> sortBy = new HashMap<String, String>();
		try {
			Dao<CurrentStatus, Integer> curStDao = mHelper.getCurrentStatusDao();
			Dao<Category, String> dao = mHelper.getCategoryDao();
			List<CurrentStatus> cr = curStDao.query(curStDao.queryBuilder().where()
					.eq("database_type", databaseType).prepare());
			for (CurrentStatus currentStatus : cr) {
				// The category on a status row may hold only its id, so it is refreshed before its
				// key is read; a later row with the same key overwrites the earlier rating.
				dao.refresh(currentStatus.getCategory());
				sortBy.put(currentStatus.getCategory().getKey(), currentStatus.getRating());
			}
			if (!Goal.GoalDB.DEFAULT_HABITIZER.equals(databaseType) &&
					ExpandableListHelper.checkEmpty(sortBy)) {
				return new LoadDefaultGroups(mContext, mHelper).load();
			} else {
				boolean suitable = true;
				for (Category category : dao) {
					if (!category.getKey().equals("custom")) {
						// and(3) joins the three eq clauses, so only goals matching category,
						// database type and unarchived state are returned.
						List<Goal> goals = mGoalDao.query(mGoalDao.queryBuilder().where()
								.eq("category_id", category)
								.eq("goal_db", databaseType)
								.eq("archived", false)
								.and(3)
								.prepare());
						if (!goals.isEmpty()) {
							// A category is shown only if one of its own goals is suitable.
							suitable = false;
							Set<Integer> activeHabits = ExpandableListHelper.getArchiveHabitsId(mHelper);
							for (Goal goal : goals) {
								mGoalDao.refresh(goal);
								if (!activeHabits.contains(goal.getId())) {
									// A goal without queries is suitable.
									suitable = true;
									CloseableIterator<Query> qIterator = goal.getQueriesForegin().closeableIterator();
									while (qIterator.hasNext()) {
										// Reset for each query, so a goal passes when any one
										// query has all its criteria pass: if query A fails one
										// criterion and query B passes all, the flag ends true and
										// the loop stops at B.
										suitable = true;
										Query query = qIterator.next();
										for (Criteria criteria : query.getCriteriesForeign().toArray(CRITERIAS)) {
											// A criterion whose category has no status row
											// receives null from the map.
											if (!criteria.isSuitableFor(sortBy.get(criteria.getCategory()))) {
												suitable = false;
												break;
											}
										}
										if (suitable) {
											break;
										}
									}
									qIterator.close();
									if (suitable) {
										break;
									}
								}
							}
							// This holds the value left by the last goal checked, and stays false
							// when every goal was skipped by the id set.
							if (suitable) {
								curGroup = new HashMap<String, Object>();
								curGroup.put("object", category.getName());
								curGroup.put("category", category.getKey());
								curGroup.put("image", ExpandableListHelper
										.getImageByCategory(category.getKey(), mContext));
								result.add(curGroup);
							}
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

}
