/*
 * Imports every habit from an exported XML file without a selection step and asks the user only
 * about analogs. doInBackground reads the ExportTable and publishes three progress texts. It finds
 * analogs among active habits and removes them from the list, and when there are any, it blocks on
 * the analogs dialog before importing the chosen ones. It then writes all targets, custom goals
 * and motivators and restores statistics. onPostExecute recomputes the active-habits flags and
 * active days from the database and reports a failure with a toast.
 */
package net.obmetra.zdravo.habitizer_library.tasks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.ExportTable;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ImportWork extends AbsImportWork
{
    public ImportWork(Activity activity)
    {
        super(activity);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        states = activity.getResources().getStringArray(R.array.import_states);
        progress = getProgressDialog();
        progress.show();
    }

    @Override
    protected Void doInBackground(File... params) {
        isRun = true;
        Serializer serializer  = new Persister();
        try{
            // Steps 0, 1 and 2 are published as the file is read, analogs are found and the list
            // is ready.
            publishProgress(currentProgress++);
            ExportTable table = serializer.read(ExportTable.class, params[0]);
            publishProgress(currentProgress++);
            analogs = getActiveAnalogs(helper, table.getList());
            publishProgress(currentProgress++);
            if(!analogs.isEmpty())
            {
                removeAnalogs(table.getList(), analogs);
                // Setting currentProgress to SHOW_FIND_ANALOGS_DIALOG makes it the dialog signal;
                // later progress steps are not published again.
                currentProgress = SHOW_FIND_ANALOGS_DIALOG;
                publishProgress(currentProgress);
                isQuestionActive = true;
                // wait until the user has answered the dialog
                while (isQuestionActive)
                    Thread.sleep(1000);
                // A null selectionResult imports every analog; otherwise only the indexes marked
                // IMPORTED are taken from analogs.
                if(importAnalogs)
                 {
                    if(selectionResult!=null)
                    {
                        List<Map<Integer, TargetGoal>> newList = new ArrayList<Map<Integer, TargetGoal>>();
                        for(int i = 0; i < selectionResult.length; i++)
                            if(selectionResult[i] == IMPORTED)
                                newList.add(analogs.get(i));
                        importAnalogList(helper, newList,activity);
                    }
                    else
                        importAnalogList(helper, analogs,activity);
                }
            }
            // Runs whether there were no analogs or the user declined them; statistics are
            // restored after the habits.
            importList(helper, table.getList(), activity, table.getCustomlist(), table.getMotivatorList());
            importStatistics(table.getStatistics());
        }catch (Exception e)
        {
            // Any failure is reported by onPostExecute with a toast; the preferences are still
            // recomputed from the database.
            failed = true;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        switch (values[0])
        {
            case SHOW_FIND_ANALOGS_DIALOG:
                findAnalogs = getFindAnalogsDialog();
                findAnalogs.show();
                break;
            default:
                if(progressDialogText!=null)
                    progressDialogText.setText(states[values[0]]);
                break;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(activity!=null) {
            SharedPrefsManager spManager = SharedPrefsManager.getInstance(activity);
            // hasActiveHabits follows the real count after the import, so an import that leaves no
            // active habits clears it.
            if (helper.getActiveHabitsCount() == 0)
                spManager.setHasActiveHabits(false);
            else
                spManager.setHasActiveHabits(true);
            spManager.updateActiveHabits(true);
            FragmentsFillToolKit.calculateActiveDays(activity, helper);
            if (failed)
                Toast.makeText(activity, R.string.toast_error_reading_xml, Toast.LENGTH_SHORT).show();
            if (activity.getLastNonConfigurationInstance() != null) {
                ((TasksSaver) activity.getLastNonConfigurationInstance()).importWork = null;
                v = null;
            }
        }
        unlink();
        isRun = false;
    }
    @Override
    protected void importList(AbsDatabaseHelper databaseHelper, List<TargetGoal> targets, Context context, List<Goal> customs, List<Motivator> motivatorList) throws SQLException
    {
        Log.d("DEBUG", "importList");
        Dao<TargetGoal, Integer> tDao = databaseHelper.getTargetGoalDao();
        Dao<Goal, Integer> gDao = databaseHelper.getGoalDao();
        Dao<Current, Integer> curDao = databaseHelper.getCurrentDao();
        Category category;
        Dao<Category, String> catDao = databaseHelper.getCategoryDao();
        Goal goal;
        Goal cur;
        QueryBuilder<Category, String> cBuilder;
        QueryBuilder<Goal, Integer> gBuilder;
        HabitNotificationManager manager = HabitNotificationManager.getInstance(context);
        for (TargetGoal target : targets) {
            goal = target.getGoal();
            cBuilder = catDao.queryBuilder();
            cBuilder.where().eq("key", goal.getCategory().getKey());
            category = catDao.queryForFirst(cBuilder.prepare());
            cBuilder.clear();
            if (category != null) {
                gBuilder = gDao.queryBuilder();
                gBuilder.where().eq("text", goal.getText())
                        .eq("active", false)
                        .eq("archived", false)
                        .eq("category_id", category).and(4);
                cur = gDao.queryForFirst(gBuilder.prepare());
                gBuilder.clear();
                // An active imported goal reuses a matching inactive, unarchived goal in the same
                // category when one exists, copying the motivator and schedule onto it.
                if(goal.isActive()) {
                    if (cur != null) {
                        cur.setActive(true);
                        cur.setMotivator(goal.getMotivator());
                        helper.createOrUpdateMotivator(goal.getMotivator());
                        cur.setNumOfMissedDays(goal.getNumOfMissedDays());
                        cur.setNumOfWeeks(goal.getNumOfWeeks());
                        cur.setDays(goal.getDays());
                        cur.setConsecutiveWeeks(goal.isConsecutiveWeeks());
                        gDao.update(cur);
                        target.setGoal(cur);
                    } else {
                        goal.setCategory(category);
                        goal.setActive(true);
                        helper.createOrUpdateMotivator(goal.getMotivator());
                        gDao.create(goal);
                    }
                } else if(goal.isArchived()) {
                    goal.setCategory(category);
                    gDao.create(goal);
                }
                tDao.create(target);
                if(target.isHasNotification())
                    manager.createNotification(manager.createNotificationRecord(target,databaseHelper), false,databaseHelper);

                Log.d("DEBUG", "imported target = " + target.toString());
                for(Current current: target.getExpCurrentList())
                {
                    current.setTargetGoal(target);
                    curDao.create(current);
                }
            }
        }
        // Custom goals and motivators are written unconditionally; motivators go through
        // createOrUpdate whatever their state.
        for (Goal custom_goal : customs)
            gDao.create(custom_goal);
        for (Motivator motivator : motivatorList)
            helper.createOrUpdateMotivator(motivator);
    }
}
