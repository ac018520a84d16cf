/*
 * Builds the group rows of an expandable category list from the ORMLite database. Each row is a
 * map holding a category's name, its key and an icon resource id. Which categories appear depends
 * on the screen mode passed in. The recommended mode reads the user's per-category ratings from
 * CurrentStatus rows of the current goal database. It shows a category only when one of its goals
 * has a query whose criteria all accept those ratings, and it falls back to the all-goals mode
 * when no rating is set outside the default database. Icons come from per-category typed arrays,
 * the database type from shared preferences, and the skipped goal ids from TargetGoal rows.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener.FragmentsType;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Criteria;
import net.obmetra.zdravo.habitizer_library.model.goal.CurrentStatus;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal.GoalDB;
import net.obmetra.zdravo.habitizer_library.model.goal.Query;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;

public class ExpandableListHelper {
    
    /**
     * Keys of each group map: CATEGORY holds the category key, OBJECT its display name and IMAGE
     * the drawable resource id from getImageByCategory.
     */
    public static final String CATEGORY = "category";
    public static final String OBJECT = "object";
    public static final String IMAGE = "image";
    /**
     * Empty array handed to toArray so the criteria collection comes back as a Criteria[] sized to
     * its contents.
     */
    public static final Criteria[] CRITERIAS = new Criteria[0];
    

    /**
     * Generate data for expandable list view.
     */
    public static List<Map<String, Object>> getExpandableListGroupData(
            AbsDatabaseHelper dbHelper, FragmentsType fragType, Context context) throws SQLException {
        Dao<Category, String> catDao = dbHelper.getCategoryDao();
        Dao<Goal, Integer> goalDao = dbHelper.getGoalDao();
        Map<String, Object> curGroup;

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // Ids of goals that have a TargetGoal row and are archived but not active; the recommended
        // mode skips these goals.
        Set<Integer> activeHabits = getArchiveHabitsId(dbHelper);
        // Current goal database type from preferences; the recommended and all-goals modes filter
        // goal_db by it, and the recommended mode also filters CurrentStatus rows by it.
        GoalDB databaseType = getDatabaseType(context);

        // fragType equals at most one of the three constants, so at most one mode branch runs; any
        // other mode returns an empty list.
        if (fragType == FragmentsType.ADD_TASK_REC) {
            // Maps a category key to the user's rating for it; a later status row for the same
            // category overwrites an earlier one.
            Map<String, String> sortBy = new HashMap<String, String>();
            Dao<CurrentStatus, Integer> curStDao = dbHelper.getCurrentStatusDao();
            PreparedQuery<CurrentStatus> prepare = curStDao.queryBuilder().where().
                    eq("database_type", databaseType).prepare();
            List<CurrentStatus> cr = curStDao.query(prepare);
            for (CurrentStatus currentStatus : cr) {
                // The category on a status row is refreshed so its fields are loaded before getKey
                // is read.
                catDao.refresh(currentStatus.getCategory());
                sortBy.put(currentStatus.getCategory().getKey(), currentStatus.getRating());
            }

            // Outside the default database, a rating map that is empty or holds only empty strings
            // makes this call return the all-goals list instead. In the default database the same
            // map still goes through the matching below.
            if (databaseType != GoalDB.DEFAULT_HABITIZER && checkEmpty(sortBy)) {
                data = getExpandableListGroupData(dbHelper, FragmentsType.ADD_TASK_ALL, context);
                return data;
            }

            // Reset for every category, goal and query; after the goal loop it says whether the
            // last query tested passed. A goal without queries is suitable, and a category whose
            // goals are all skipped is not shown.
            boolean suitable = true;
            // Iterating the DAO walks every category row; the "custom" category is left out of
            // this mode.
            for (Category category : catDao) {
                if (!category.getKey().equals("custom")) {
                    // Selects goals of this category in the current database that are not
                    // archived; and(3) joins the three eq clauses with AND.
                    Where<Goal, Integer> where = goalDao.queryBuilder().where();
                    where.eq("category_id", category);
                    where.eq("goal_db", databaseType);
                    where.eq("archived", false).and(3);
                    List<Goal> goals = goalDao.query(where.prepare());
                    if (!goals.isEmpty()) {
                        suitable = false;
                        for (Goal goal : goals) {
                            goalDao.refresh(goal);
                            // A goal in activeHabits is skipped without touching suitable.
                            if (activeHabits.contains(goal.getId())) {
                                continue;
                            }
                            suitable = true;
                            // The goal's queries are scanned until one passes, and the iterator is
                            // closed afterwards to release its database cursor.
                            CloseableIterator<Query> qIterator = goal.getQueriesForegin().closeableIterator();
                            while (qIterator.hasNext()) {
                                suitable = true;
                                Query query = qIterator.next();
                                for (Criteria criteria : query.getCriteriesForeign().toArray(
                                        CRITERIAS)) {
                                    // A query passes only if every criteria accepts the rating
                                    // stored for that criteria's category; a category with no
                                    // status row hands null to isSuitableFor.
                                    if (!criteria.isSuitableFor(sortBy.get(criteria.getCategory()))) {
                                        suitable = false;
                                        break;
                                    }
                                }
                                // The first passing query ends the scan and leaves suitable true
                                // for this goal; if every query fails, suitable is false and the
                                // next goal is tried.
                                if (suitable) {
                                    break;
                                }
                            }
                            qIterator.close();
                            // One suitable goal is enough to show the category, so the remaining
                            // goals are not checked.
                            if (suitable) {
                                break;
                            }
                        }
                        if (suitable) {
                            curGroup = new HashMap<String, Object>();
                            curGroup.put(OBJECT, category.getName());
                            curGroup.put(CATEGORY, category.getKey());
                            curGroup.put(IMAGE, getImageByCategory(category.getKey(), context));
                            data.add(curGroup);
                        }
                    }
                }
            }
        }
        // All-goals mode shows a category unless every goal it has in the current database is both
        // archived and custom.
        if (fragType == FragmentsType.ADD_TASK_ALL) {
            for (Category category : catDao) {
                if (!category.getKey().equals("custom")) {
                    catDao.refresh(category);
                    QueryBuilder<Goal, Integer> queryBuilder = goalDao.queryBuilder();
                    // Only id, custom and archived are fetched, because only the number of rows is
                    // used.
                    queryBuilder.selectColumns("id", "custom", "archived");
                    Where<Goal, Integer> where = queryBuilder.where();
                    where.eq("category_id", category);
                    where.eq("goal_db", databaseType).and(2);
                    List<Goal> goals = goalDao.query(queryBuilder.prepare());

                    queryBuilder = goalDao.queryBuilder();
                    queryBuilder.selectColumns("id", "custom", "archived");
                    where = queryBuilder.where();
                    where.eq("category_id", category);
                    where.eq("goal_db", databaseType);
                    where.eq("archived", true);
                    where.eq("custom", true).and(4);
                    // Counts the category's goals that are both archived and custom; and(4) ANDs
                    // the four clauses. For example, 5 goals with 2 archived custom ones gives 5
                    // != 2, so the category is shown. A category with no goals gives 0 == 0 and is
                    // hidden.
                    int all = goalDao.query(queryBuilder.prepare()).size();
                    if (all != goals.size()) {
                        curGroup = new HashMap<String, Object>(3);
                        curGroup.put(OBJECT, category.getName());
                        curGroup.put(CATEGORY, category.getKey());
                        curGroup.put(IMAGE, getImageByCategory(category.getKey(), context));
                        data.add(curGroup);
                    }
                }
            }
        }
        // User mode lists every category, custom included and regardless of database type, that
        // has a custom goal which is neither archived nor active.
        if (fragType == FragmentsType.ADD_TASK_USERS) {
            // Without a category table the list stays empty.
            if (catDao.isTableExists()) {
                for (Category category : catDao) {
                    catDao.refresh(category);
                    QueryBuilder<Goal, Integer> qBuilder = goalDao.queryBuilder();
                    qBuilder.where().eq("category_id", category).eq("custom", true)
                            .eq("archived", false).eq("active", false).and(4);
                    List<Goal> goals = goalDao.query(qBuilder.prepare());

                    if (!goals.isEmpty()) {
                        curGroup = new HashMap<String, Object>();
                        curGroup.put(OBJECT, category.getName());
                        curGroup.put(CATEGORY, category.getKey());
                        curGroup.put(IMAGE, getImageByCategory(category.getKey(), context));
                        data.add(curGroup);
                    }
                }
            }
        }

        return data;
    }

    /**
     * Reads the current goal database from preferences, with DEFAULT_HABITIZER passed in as the
     * default.
     */
    public static GoalDB getDatabaseType(Context context) {
        SharedPrefsManager spManager = SharedPrefsManager.getInstance(context);
        return spManager.getCurrentDatabase(GoalDB.DEFAULT_HABITIZER);
    }

    /**
     * Return numbers of images resource, depends of category
     */
    public static int getImageByCategory(String category, Context context) {
        int result;
        // Each category array keeps the list icon at index 2; getResourceId returns 0 when that
        // index holds no resource.
        final int image_index = 2;
        TypedArray imgs = getImageArray(context, category);
        if (imgs != null)
            try {
                result = imgs.getResourceId(image_index, 0);
            } finally {
                // A TypedArray from obtainTypedArray must be recycled after use, and the finally
                // block does this even if reading fails.
                imgs.recycle();
            }
        else {
            // Used only when getImageArray returns null.
            result = R.drawable.ic_category_nutrition_green;
        }
        return result;
    }

    /**
     * Maps a category key to its typed icon array, and unknown keys get the food array. The caller
     * owns the result and must recycle it.
     */
    public static TypedArray getImageArray(Context context, String category) {
        TypedArray imgs;
        if (category.equals("cooking")) {
            imgs = context.getResources().obtainTypedArray(R.array.cooking);
        } else if (category.equals("stature")) {
            imgs = context.getResources().obtainTypedArray(R.array.stature);
        } else if (category.equals("fitness")) {
            imgs = context.getResources().obtainTypedArray(R.array.fitness);
        } else if (category.equals("beauty")) {
            imgs = context.getResources().obtainTypedArray(R.array.beauty);
        } else if (category.equals("family")) {
            imgs = context.getResources().obtainTypedArray(R.array.family);
        } else if (category.equals("home")) {
            imgs = context.getResources().obtainTypedArray(R.array.home);
        } else if (category.equals("smoke")) {
            imgs = context.getResources().obtainTypedArray(R.array.smoke);
        } else if (category.equals("alco")) {
            imgs = context.getResources().obtainTypedArray(R.array.alco);
        } else if (category.equals("physical_activity")) {
            imgs = context.getResources().obtainTypedArray(R.array.physical_activity);
        } else if (category.equals("weight")) {
            imgs = context.getResources().obtainTypedArray(R.array.weight);
        } else if (category.equals("food")) {
            imgs = context.getResources().obtainTypedArray(R.array.food);
        } else if (category.equals("sleep")) {
            imgs = context.getResources().obtainTypedArray(R.array.sleep);
        } else if (category.equals("stress")) {
            imgs = context.getResources().obtainTypedArray(R.array.stress);
        } else if (category.equals("custom")) {
            imgs = context.getResources().obtainTypedArray(R.array.custom);
        } else if (category.equals("time_management")) {
            imgs = context.getResources().obtainTypedArray(R.array.time_management);
        } else if (category.equals("self_development")) {
            imgs = context.getResources().obtainTypedArray(R.array.self_development);
        } else if (category.equals("productivity")) {
            imgs = context.getResources().obtainTypedArray(R.array.productivity);
        } else if (category.equals("work_place")) {
            imgs = context.getResources().obtainTypedArray(R.array.work_place);
        } else if (category.equals("motivation")) {
            imgs = context.getResources().obtainTypedArray(R.array.motivation);
        } else if (category.equals("health")) {
            imgs = context.getResources().obtainTypedArray(R.array.health);
        } else if (category.equals("communications")) {
            imgs = context.getResources().obtainTypedArray(R.array.communications);
        } else if (category.equals("backbone")) {
            imgs = context.getResources().obtainTypedArray(R.array.backbone);
        } else if (category.equals("digesting")) {
            imgs = context.getResources().obtainTypedArray(R.array.digesting);
        } else if (category.equals("breathing")) {
            imgs = context.getResources().obtainTypedArray(R.array.breathing);
        } else if (category.equals("heart")) {
            imgs = context.getResources().obtainTypedArray(R.array.heart);
        } else if (category.equals("eyes")) {
            imgs = context.getResources().obtainTypedArray(R.array.eyes);
        } else if (category.equals("joints")) {
            imgs = context.getResources().obtainTypedArray(R.array.joints);
        }
        else
            imgs = context.getResources().obtainTypedArray(R.array.food);
        return imgs;
    }
    
    /**
     * Collects ids of goals linked from TargetGoal rows that are archived and not active; if the
     * TargetGoal table is absent, the set is empty.
     */
    public static Set<Integer> getArchiveHabitsId(AbsDatabaseHelper dbHelper) throws SQLException {
        Set<Integer> result = new HashSet<Integer>();
        Dao<TargetGoal, Integer> tDao = dbHelper.getTargetGoalDao();
        Dao<Goal, Integer> gDao = dbHelper.getGoalDao();
        if (tDao.isTableExists()) {
            for (TargetGoal target : tDao) {
                // The linked goal is refreshed so its archived and active flags are loaded before
                // they are read.
                gDao.refresh(target.getGoal());
                if (target.getGoal() != null && target.getGoal().isArchived() && !target.getGoal().isActive()) {
                    result.add(target.getGoal().getId());
                }
            }
        }
        return result;
    }

    /**
     * Check that all categories is empty
     */
    public static boolean checkEmpty(Map<String, String> sortBy) {
        // Starts true, so an empty map counts as empty; the first non-empty rating ends the scan
        // with false. Ratings must not be null, since equals is called on each one.
        boolean result = true;
        for (Map.Entry<String, String> entry : sortBy.entrySet()) {
            if (!entry.getValue().equals("")) {
                result = false;
                break;
            }
        }
        return result;
    }

}
