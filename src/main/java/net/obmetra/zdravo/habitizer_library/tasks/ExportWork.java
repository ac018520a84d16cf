/*
 * Writes the app's habits to an XML file in a folder on external storage, behind a non-cancelable
 * progress dialog. onPreExecute builds the dialog and, as a side effect, fetches the database
 * helper and target DAO that doInBackground later reads, so the task must run through onPreExecute
 * first. doInBackground gathers targets, custom habits and inactive motivators, publishing one
 * step per record, and serializes them with the saved category statistics into one ExportTable.
 * unlink and link let a recreated activity reattach: unlink drops the activity and dialog, and
 * link rebuilds the dialog while the task still runs.
 */
package net.obmetra.zdravo.habitizer_library.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.IDatabaseHelperContainer;
import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.ExportTable;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.DateFormatTransformer;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class ExportWork extends AsyncTask<Void,Integer,Void>
{
    Activity activity;
    /**
     * Dialog content view; it is set when the dialog is built and cleared in onPostExecute, and
     * link uses it as the sign that the task is still running.
     */
    View v;
    ProgressBar progress;
    AlertDialog dialog;
    AbsDatabaseHelper databaseHelper;
    Dao<TargetGoal,Integer>tDao;
    /**
     * max is the bar length: the target count plus one for the file write step. currentProgress
     * keeps the last published step so link can restore it.
     */
    int max, currentProgress;

    public ExportWork(Activity activity) {
        this.activity = activity;
    }

    public void link(Activity activity)
    {
        this.activity = activity;
        // A non-null view means a dialog was shown before, so the last step is restored and a new
        // dialog bound to the new activity is shown.
        if(v!=null)
        {
            progress.setProgress(currentProgress);
            dialog = getProgressDialog();
            dialog.show();
        }
    }

    public void unlink()
    {
        // With the activity cleared, onProgressUpdate stops touching the progress bar.
        activity = null;
        if (dialog!= null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = getProgressDialog();
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Calendar t = Calendar.getInstance();
        // The export folder sits at the external storage root, named after the app with " Export"
        // appended; mkdir creates only this last level.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + activity.getString(R.string.app_name) + " Export");
        if (!dir.exists())
            dir.mkdir();
        // Hour, minute, day, month and year are joined with underscores. Calendar.HOUR is the
        // 12-hour field and MONTH counts from zero, so 2:05 PM in March gives hour 2 and month 2.
        String path = dir.getPath() + File.separator + activity.getResources().getString(R.string.habitizer)
                + "_" + t.get(Calendar.HOUR) + "_" + t.get(Calendar.MINUTE) +
                "_" + t.get(Calendar.DAY_OF_MONTH) + "_" + t.get(Calendar.MONTH)
                + "_" + t.get(Calendar.YEAR) + "." + activity.getResources().getString(R.string.export_file_extension);
        try
        {
            int i = 1;
            List<TargetGoal> targetList = new ArrayList<TargetGoal>();
            List<Goal> goalsList = new ArrayList<Goal>();
            List<Motivator> motivatorList = new ArrayList<Motivator>();
            // Each target counts as a progress step even when skipped; targets whose goal has a
            // BET-type motivator are left out of the export.
            for(TargetGoal target: tDao)
            {
                target.refresh(databaseHelper);
                publishProgress(i++);
                if(target.getGoal().getMotivator() != null &&
                target.getGoal().getMotivator().getType() == MotivatorType.BET)
                    continue;
                targetList.add(target);
            }
            for(Goal goal: databaseHelper.getCustomHabits())
            {
                goal.refresh(databaseHelper);
                goalsList.add(goal);
                publishProgress(i++);
            }
            // Only motivators fetched for the INACTIVE state are exported, each refreshed by its
            // own export routine.
            for (Motivator motivator: databaseHelper.getCurrentMotivators(Motivator.State.INACTIVE)) {
                motivator.refreshForExport(databaseHelper);
                motivatorList.add(motivator);
                publishProgress(i++);
            }
            // Dates are written as yyyy-MM-dd in the US locale through a transformer bound to
            // Date, so the time of day is not written.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
            RegistryMatcher matcher = new RegistryMatcher();
            DateFormatTransformer transformer = new DateFormatTransformer(dateFormat);
            matcher.bind(Date.class,transformer);
            Serializer serializer = new Persister(matcher);
            File result = new File(path);
            result.createNewFile();
            // The final step is published just before the write. An exception anywhere ends the
            // export with only a printed stack trace.
            publishProgress(i++);
            serializer.write(new ExportTable(targetList, goalsList, motivatorList, getSavedStatistics(databaseHelper)), result);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The bar is touched only while an activity is linked, but the step is always stored for a
        // later link.
        if(activity != null)
            progress.setProgress(values[0]);
        currentProgress = values[0];
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (dialog != null)
            dialog.dismiss();
        unlink();
        // Clearing the view keeps a later link from rebuilding the dialog after the task has
        // finished.
        v = null;
    }

    /**
     * Maps each category name to its count from shared preferences and leaves out zero counts, so
     * counts of 3 and 0 give a one-entry map.
     */
    private Map<String,Integer> getSavedStatistics(AbsDatabaseHelper helper) throws SQLException {
        Map<String, Integer> result = new HashMap<String, Integer>();
        SharedPrefsManager spManager = SharedPrefsManager.getInstance(activity);
        Dao<Category, String> cDao = helper.getCategoryDao();
        int categoryCount;
        for (Category category : cDao) {
            categoryCount = spManager.getCategoryCount(category.getName());
            if (categoryCount != 0)
                result.put(category.getName(), categoryCount);
        }
        return result;
    }

    /**
     * Inflates the dialog view and also sets databaseHelper, tDao and the bar maximum, which
     * doInBackground relies on. The activity must implement IDatabaseHelperContainer; only
     * SQLException is caught here. The dialog cannot be dismissed by the user.
     */
    private AlertDialog getProgressDialog() {
        v =  View.inflate(activity, R.layout.export_preference, null);
        try {
            databaseHelper = ((IDatabaseHelperContainer) activity).getDatabaseHelper();
            tDao = databaseHelper.getTargetGoalDao();
            progress = (ProgressBar) v.findViewById(R.id.export_preference_progress);
            max = tDao.queryForAll().size() + 1;
            progress.setMax(max);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(R.string.dialog_export_title);
        b.setView(v);
        b.setCancelable(false);
        return b.create();
    }
}
