/*
 * Imports habits from an exported XML file, lets the user pick which ones to bring in, then offers
 * to uninstall a sibling package and closes the activity. doInBackground reads the ExportTable,
 * separates analogs, fills the selection adapter, and blocks with a one-second poll while a dialog
 * question is open on the UI thread. onProgressUpdate turns the SHOW_ codes into those dialogs.
 * After the answers it imports the chosen analogs, then, if importHabits is set, the statistics
 * and the selected habits, and it deletes the folder that held the file. State is shared with the
 * UI thread through inherited flags such as isQuestionActive, importHabits, importAnalogs and the
 * selection arrays.
 */
package net.obmetra.zdravo.habitizer_library.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ImportLiteWork extends AbsImportWork
{
    public ImportLiteWork(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // states holds the progress texts indexed by the published step; this variant loads its
        // own lite array.
        states = activity.getResources().getStringArray(R.array.import_states_lite);
        progress = getProgressDialog();
        progress.show();
    }

    @Override
    protected Void doInBackground(File... params) {
        isRun = true;
        Serializer serializer = new Persister();
        try {
            // The value is published before it is incremented, so the first text shown is
            // states[0].
            publishProgress(currentProgress++);
            ExportTable table = serializer.read(ExportTable.class, params[0]);
            List<Goal> c_goals = new ArrayList<Goal>();
            List<TargetGoal> t_goals = new ArrayList<TargetGoal>();
            // Custom goals are listed unfiltered. Only unarchived targets enter the selection
            // list, so archived ones never depend on the user's choice.
            for (Goal g : table.getCustomlist())
                c_goals.add(g);
            // Analogs are the imported targets matching already active habits; removeAnalogs
            // strips them before the selection is listed, so they are not imported twice and the
            // selection indexes follow the list that importList reads.
            analogs = getActiveAnalogs(helper, table.getList());
            removeAnalogs(table.getList(), analogs);
            for(TargetGoal tg: table.getList())
                if(!tg.getGoal().isArchived())
                    t_goals.add(tg);
            dsAdapter = new DialogSelectAdapter(t_goals, c_goals);
            if (!t_goals.isEmpty() || !c_goals.isEmpty()) {
                // SHOW_HABITS_LIST_DIALOG opens the habit selection dialog on the UI thread; it is
                // only shown when there is something to pick.
                publishProgress(SHOW_HABITS_LIST_DIALOG);
                isQuestionActive = true;
            }
            // wait until the user has answered the dialog
            while (isQuestionActive)
                Thread.sleep(1000);
            // When there was nothing to pick, isQuestionActive stays false, the wait returns at
            // once, and the next progress text follows.
            publishProgress(currentProgress++);
            if (!analogs.isEmpty()) {
                publishProgress(SHOW_FIND_ANALOGS_DIALOG);
                isQuestionActive = true;
                while (isQuestionActive)
                    Thread.sleep(1000);
                // A null selectionResult imports every analog. Otherwise only the positions marked
                // IMPORTED are taken, matched by index to analogs.
                if (importAnalogs) {
                    if (selectionResult != null) {
                        List<Map<Integer, TargetGoal>> newList = new ArrayList<Map<Integer, TargetGoal>>();
                        for (int i = 0; i < selectionResult.length; i++)
                            if (selectionResult[i] == IMPORTED)
                                newList.add(analogs.get(i));
                        importAnalogList(helper, newList, activity);
                    } else
                        importAnalogList(helper, analogs, activity);
                }
            }
            // Statistics and habits are written only when importHabits is set; otherwise only the
            // chosen analogs reach the database.
            if (importHabits) {
                importStatistics(table.getStatistics());
                importList(helper, table.getList(), activity, table.getCustomlist(), table.getMotivatorList());
            }
            // The whole folder containing the input file is removed after a run without
            // exceptions, whether or not habits were imported.
            deleteRecursive(params[0].getParentFile());
        } catch (Exception e) {
            // Any failure marks the run as failed; onPostExecute reports it with a toast and skips
            // the uninstall prompt.
            failed = true;
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Deletes depth first, children before their directory, because File.delete removes only empty
     * directories.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The SHOW_ codes are dialog signals, not state indexes; any other value indexes states and
        // must be within its bounds.
        switch (values[0]) {
            case SHOW_FIND_ANALOGS_DIALOG:
                findAnalogs = getFindAnalogsDialog();
                findAnalogs.show();
                break;
            case SHOW_HABITS_LIST_DIALOG:
                showHabitsList = getShowHabitsListDialog();
                showHabitsList.show();
                break;
            default:
                if (progressDialogText != null)
                    progressDialogText.setText(states[values[0]]);
                break;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Without a linked activity, the preferences, toast, uninstall prompt and finish are all
        // skipped; only unlink and the run flag reset still happen.
        if(activity!=null)
        {
            // The active-habit flags are set only after a successful run that imported habits.
            if (importHabits && !failed) {
                SharedPrefsManager spManager = SharedPrefsManager.getInstance(activity);
                spManager.setHasActiveHabits(true);
                spManager.updateActiveHabits(true);
            }
            if (failed)
                Toast.makeText(activity, R.string.toast_error_reading_xml, Toast.LENGTH_SHORT).show();
            // Drops the retained TasksSaver's reference to this finished task.
            if (activity.getLastNonConfigurationInstance() != null) {
                ((TasksSaver) activity.getLastNonConfigurationInstance()).importLiteWork = null;
                v = null;
            }
            // Opens the system uninstall screen for the sibling package if still installed and the
            // import went through, and records whether that was asked.
            if (!failed && isLiteInstalled()) {
                SharedPrefsManager.getInstance(activity).setUninstallWasQueried(true);
                Intent uninstall = new Intent(Intent.ACTION_DELETE);
                Uri packageURI = Uri.fromParts("package", activity.getString(R.string.sibling_package), null);
                uninstall.setData(packageURI);
                activity.startActivity(uninstall);
            } else
                SharedPrefsManager.getInstance(activity).setUninstallWasQueried(false);
            // The activity is closed in every linked outcome, including failure.
            activity.finish();
        }
        unlink();
        isRun = false;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent; that is the only
     * path to false.
     */
    private boolean isLiteInstalled() {
        boolean installed = true;
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(activity.getString(R.string.sibling_package), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    @Override
    protected void importList(AbsDatabaseHelper databaseHelper, List<TargetGoal> targets, Context context, List<Goal> customs, List<Motivator> motivatorList) throws SQLException
    {
        Dao<TargetGoal, Integer> tDao = databaseHelper.getTargetGoalDao();
        Dao<Goal, Integer> gDao = databaseHelper.getGoalDao();
        Dao<Current, Integer> curDao = databaseHelper.getCurrentDao();
        Category category;
        Dao<Category, String> catDao = databaseHelper.getCategoryDao();
        Goal goal;
        Goal cur;
        QueryBuilder<Category, String> cBuilder;
        QueryBuilder<Goal, Integer> gBuilder;
        // selectionResultMap index 0 is skipped when unarchived targets exist, matching a header
        // row in the selection list; archived targets do not advance the index because they were
        // never listed.
        int i = 0;
        for (TargetGoal target : targets)
            if (!target.getGoal().isArchived())
                i = 1;
        HabitNotificationManager manager = HabitNotificationManager.getInstance(context);
        for (TargetGoal target : targets) {
            goal = target.getGoal();
            cBuilder = catDao.queryBuilder();
            // The category is matched by key. A target whose category is not in the database is
            // skipped entirely and does not advance the index.
            cBuilder.where().eq("key", goal.getCategory().getKey());
            category = catDao.queryForFirst(cBuilder.prepare());
            cBuilder.clear();
            if (category != null) {
                gBuilder = gDao.queryBuilder();
                // cur is an existing goal with the same text in that category that is neither
                // active nor archived; when found, it is activated and given the imported schedule
                // instead of inserting a second goal.
                gBuilder.where().eq("text", goal.getText())
                        .eq("active", false)
                        .eq("archived", false)
                        .eq("category_id", category).and(4);
                cur = gDao.queryForFirst(gBuilder.prepare());
                gBuilder.clear();
                if (!goal.isArchived() && selectionResultMap[i]) {
                    if (goal.isActive()) {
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
                    }
                    // A selected target is inserted, a notification is created when flagged, and
                    // each current record is pointed at the new target before insert.
                    tDao.create(target);
                    if(target.isHasNotification())
                        manager.createNotification(manager.createNotificationRecord(target,helper),false,databaseHelper);
                    for (Current current : target.getExpCurrentList()) {
                        current.setTargetGoal(target);
                        curDao.create(current);
                    }
                }
                if(!target.getGoal().isArchived())
                    i++;
                else {
                    // Archived targets are always imported with a new goal row; createOrUpdate
                    // updates a target already stored under the same id instead of inserting it
                    // again.
                    goal.setCategory(category);
                    gDao.create(goal);
                    tDao.createOrUpdate(target);
                    for (Current current: target.getExpCurrentList()) {
                        current.setTargetGoal(target);
                        curDao.create(current);
                    }
                }
            }
        }
        // One index is skipped for the custom goals' header row. For example, two unarchived
        // targets and one custom goal use 0 for the header, 1 and 2 for the targets, 3 for the
        // custom header and 4 for the custom goal.
        if (customs.size() != 0)
            i++;
        for (Goal custom_goal : customs) {
            if (selectionResultMap[i])
                gDao.create(custom_goal);
            i++;
        }
        // Only INACTIVE motivators are written here; the motivators of active goals were written
        // with their goals above.
        for (Motivator motivator : motivatorList)
            if(motivator.getState() == Motivator.State.INACTIVE)
                helper.createOrUpdateMotivator(motivator);
    }
}
